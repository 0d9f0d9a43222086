/*
 * Plays a video in an ExoPlayer and lets the viewer switch episodes from a list fetched over the
 * network. onCreate builds the player and starts the URL passed in the launching Intent, then
 * requests the episode list for the Intent's videoId. Picking an item, or reaching the end of
 * playback, looks up that episode's URL with a second request and hands it to playVideo.
 * currentEpisodeIndex is the shared position in videoList that both paths update and the adapter
 * highlights. Touch gestures on the player view drive seeking, volume, controller visibility and
 * play/pause, and a Handler-posted runnable hides the controller after a delay.
 */
package com.cyralia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's listener, so taps in the episode list arrive in onItemClick and
 * onItemSelected.
 */
public class VideoPlayerActivity extends BaseActivity implements VideoDiversityListAdapter.OnItemClickListener  {

    private StyledPlayerView playerView;
    private ExoPlayer player;
    private Button btnBack,btnPlaylist;
    private RecyclerView recyclerViewPlaylist;
    private VideoDiversityListAdapter adapter;
    /**
     * Passed to the adapter when it is created; fetchVideoList refills this same list in place
     * instead of replacing the object.
     */
    private List<VideoDiversityEntity> videoList = new ArrayList<>();
    /**
     * Starts at 0 and is not derived from the Intent's videoId, so the first highlight after the
     * list loads is the list's first item.
     */
    private int currentEpisodeIndex = 0;
    private BroadcastReceiver screenOffReceiver;


    // 控制控制器显示与隐藏的定时器
    private Handler handler = new Handler();
    /**
     * Kept as one shared instance so removeCallbacks can cancel a pending hide when a new drag
     * starts or the activity is destroyed.
     */
    private Runnable hideControllerRunnable = () -> playerView.hideController();

    // 监听触屏事件
    private GestureDetector gestureDetector;

    /**
     * Set by onScroll and cleared by the touch listener, so the delayed controller hide is
     * scheduled when a drag ends but not for plain taps.
     */
    private boolean isScrolling = false;
    // 手势开始时的音量
    private int volumeAtDown;

    private SeekBar volumeSeekBar;
    /**
     * Guards updateVolumeSeekBar so that repeated scroll events post only one delayed hide while
     * the bar is visible.
     */
    private boolean isVolumeSeekBarVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        //初始化Player
        this.playerViewInit();

        // 获取上一个Activity传递的参数
        Long videoId = getIntent().getLongExtra("videoId",0L);
        String videoUrl = getIntent().getStringExtra("videoUrl");

        // The Intent's URL plays at once, before the episode list arrives; later episodes get
        // their URLs from fetchVideoUrl.
        Uri uri = Uri.parse(videoUrl);
        MediaItem mediaItem = MediaItem.fromUri(uri);

        // 设置播放源并播放
        player.setMediaItem(mediaItem);  // 设置视频源
        player.prepare();  // 准备播放
        player.play();  // 开始播放
        // Auto-show is disabled in playerViewInit, so after this the controller appears only
        // through the gestures below.
        playerView.hideController(); //初始化为隐藏状态
        // Keeps the display on during playback; onDestroy clears the flag again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 注册广播接收器
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered at runtime here and unregistered in onDestroy, so it
                // only pauses playback while this screen exists.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (player != null) {
                        player.pause();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);

        //控件初始化
        //返回按键
        btnBack = findViewById(R.id.btnBack);
        //剧集列表按键
        btnPlaylist = findViewById(R.id.btnPlaylist);
        //剧集列表容器
        recyclerViewPlaylist= findViewById(R.id.recyclerViewPlaylist);


        //控件监听
        btnBack.setOnClickListener(view -> {finish();});
        // Passing true makes the button a toggle: a visible list is hidden with no request,
        // otherwise the list is fetched again and then shown.
        btnPlaylist.setOnClickListener(view -> {fetchVideoList(videoId,true);});





        // 请求视频列表
        fetchVideoList(videoId,false);



        // 监听播放完成事件
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    // Auto-advances at the end of playback; on the last episode playNextEpisode
                    // does nothing, so the player stays ended.
                    playNextEpisode();
                }
            }
        });
        // 初始化RecyclerView
        recyclerViewPlaylist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoDiversityListAdapter(videoList, this);
        recyclerViewPlaylist.setAdapter(adapter);

        // 初始化音量调整条
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        // The seek bar's range is the music stream's own maximum, so each progress step is one
        // volume step; for example, a maximum of 15 gives progress 0 to 15.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setMax(maxVolume);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress(currentVolume);

            // 监听音量调整条的值变化
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags change the volume, so the setProgress calls from the
                        // swipe gesture arrive with fromUser false and do not feed back here.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    volumeSeekBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Hides the bar 2000 ms after the user lets go of it.
                    new Handler().postDelayed(() -> volumeSeekBar.setVisibility(View.GONE), 2000);
                }
            });
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused rather than released, so the player keeps its item and position.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Creates both player and playerView, so it must run before anything uses them; onCreate calls
     * it right after setContentView.
     */
    private void playerViewInit(){
        // 初始化播放视图
        playerView = findViewById(R.id.playerView);
        // 创建 ExoPlayer 实例
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // 禁用自动显示控制器
        playerView.setControllerAutoShow(false);
        // 点击屏幕时隐藏控制器
        playerView.setControllerHideOnTouch(true);
        // 使用反射来隐藏上一集、下一集、快进和快退按钮
        try {
            // Reads the view's private controller field by name; if the lookup or the cast fails,
            // the exception is caught and the default buttons stay visible.
            Field field = StyledPlayerView.class.getDeclaredField("controller");
            field.setAccessible(true);
            StyledPlayerControlView controller = (StyledPlayerControlView) field.get(playerView);
            if (controller != null) {
                controller.setShowPreviousButton(false);
                controller.setShowNextButton(false);
                controller.setShowFastForwardButton(false);
                controller.setShowRewindButton(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化 GestureDetector
        gestureDetector = new GestureDetector(this, new GestureListener());

        // 在 StyledPlayerView 上设置触摸监听
        playerView.setOnTouchListener((v, event) -> {
            // Every event goes to the detector first; returning true consumes the touch, so the
            // view's own tap handling does not run.
            gestureDetector.onTouchEvent(event);
            // A drag ends on UP or CANCEL, and only then is the controller hide scheduled.
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isScrolling) {
                isScrolling = false;
                // 停止滑动后1秒自动隐藏控制器
                handler.postDelayed(hideControllerRunnable, 1000);
            }
            return true;
        });
    }


    private void playNextEpisode() {
        // Keeps the index inside the list; with an empty list, size() - 1 is -1, so nothing
        // advances.
        if (currentEpisodeIndex < videoList.size() - 1) {
            currentEpisodeIndex++;
            Long videoId = videoList.get(currentEpisodeIndex).getId();
            fetchVideoUrl(videoId);
            // The highlight moves right away, whether or not the URL request later succeeds.
            adapter.setSelectedPosition(currentEpisodeIndex);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads up to 500 episodes for videoId as one page; with doPlaylistDisplay set, it also
     * toggles the list panel.
     */
    private void fetchVideoList(Long videoId, boolean doPlaylistDisplay) {
        //剧集列表展开状态下，再次点击 收起列表
        if(doPlaylistDisplay){
            if(recyclerViewPlaylist.getVisibility() == View.VISIBLE){
                recyclerViewPlaylist.setVisibility(View.GONE);
                return;
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        params.put("pageSize", 500);
        params.put("videoId", videoId);

        NetworkUtils.getVideoDiversityList(params, new NetworkUtils.NetworkCallback<ApiResponse<PageRes<VideoDiversityEntity>>>() {
            @Override
            public void onSuccess(ApiResponse<PageRes<VideoDiversityEntity>> result) {
                // Code 0 counts as success; any other code shows the server's message and leaves
                // the old list untouched.
                if (result.getCode() == 0) {
                    videoList.clear();
                    List<VideoDiversityEntity> videoDiversityEntityList = result.getData().getList();
                    videoList.addAll(videoDiversityEntityList);
                    adapter.notifyDataSetChanged();
                    if(doPlaylistDisplay){
                        recyclerViewPlaylist.setVisibility(View.VISIBLE);
                    }
                    // Reapplies the current highlight after the list has been cleared and
                    // reloaded.
                    adapter.setSelectedPosition(currentEpisodeIndex);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request only shows a message; the list and playback stay as they were.
                showToast("数据请求异常！请稍后再试");
            }
        });
    }

    private void showToast(String msg){
        // 使用Toast显示提示信息
        Toast.makeText(VideoPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
    }


    private void onVideoItemClick(VideoDiversityEntity videoDiversityEntity) {
        // 查看剧集下标
        for (int i = 0; i < videoList.size(); i++) {
            if(videoList.get(i).getId().equals(videoDiversityEntity.getId())){
                currentEpisodeIndex = i;
                break;
            }
        }
        fetchVideoUrl(videoDiversityEntity.getId());
        adapter.setSelectedPosition(currentEpisodeIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up one episode by id to get its playable URL; the paging values are sent along with
     * the id.
     */
    private void fetchVideoUrl(Long videoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        params.put("pageSize", 500);
        params.put("id", videoId);

        NetworkUtils.getVideoDiversity(params, new NetworkUtils.NetworkCallback<ApiResponse<VideoDiversityEntity>>() {
            @Override
            public void onSuccess(ApiResponse<VideoDiversityEntity> result) {
                // 请求返回前页面已关闭，播放器已释放
                if (player == null) {
                    return;
                }
                // Same success rule as the list request: code 0 plays the returned URL, any other
                // code shows a message.
                if (result.getCode() == 0) {

                    VideoDiversityEntity videoDiversityEntity = result.getData();
                    String videoUrl = videoDiversityEntity.getVideoUrl();
                    playVideo(videoUrl);
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showToast("数据请求异常！请稍后再试");
            }
        });
    }
    /**
     * Replaces whatever is loaded; prepare must follow setMediaItem before play can produce
     * output.
     */
    private void playVideo(String videoUrl){
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();  // 释放资源
            // Setting player to null after release lets the URL callback in fetchVideoUrl notice
            // that the screen has closed.
            player = null;
        }
        // Cancels a pending controller hide so that it does not run after teardown.
        handler.removeCallbacks(hideControllerRunnable);
        // 取消注册广播接收器
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Finds the tapped episode's position by matching ids; if no id matches, currentEpisodeIndex
     * keeps its old value while the tapped id is still fetched and played.
     */
    @Override
    public void onItemClick(VideoDiversityEntity videoDiversityEntity) {
        // 查看剧集下标
        for (int i = 0; i < videoList.size(); i++) {
            if(videoList.get(i).getId().equals(videoDiversityEntity.getId())){
                currentEpisodeIndex = i;
                break;
            }
        }
        fetchVideoUrl(videoDiversityEntity.getId());
        adapter.setSelectedPosition(currentEpisodeIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected() {
        // Called by the adapter after a selection, to collapse the list.
        recyclerViewPlaylist.setVisibility(View.GONE);
    }


    // 自定义 GestureListener 类来处理触屏事件
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the volume at touch-down, so each scroll computes the new level from this
            // base and the total drag rather than adding up per-event steps.
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                volumeAtDown = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any drag hides the episode list first.
            recyclerViewPlaylist.setVisibility(View.GONE);

            // 计算滑动方向和距离
            float deltaX = e2.getX() - e1.getX();
            // Direction comes from the total displacement since the down event, so a single drag
            // can switch between seeking and volume if its dominant axis changes.
            float deltaY = e2.getY() - e1.getY();
            // 判断滑动方向
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // 水平滑动调整进度
                isScrolling = true;
                playerView.showController();
                handler.removeCallbacks(hideControllerRunnable);

                // 获取当前播放位置和总时长
                long currentPosition = player.getCurrentPosition();
                long duration = player.getDuration();

                // 根据滑动方向调整播放进度，调整比例系数，可以根据实际需求调整
                float seekRatio = 1.0f;
                // The pixel offset is used directly as milliseconds: a 300 px drag to the right
                // gives 300 ms in all. distanceX is measured from the previous callback, and is
                // positive when the finger moves left.
                long seekPosition = currentPosition - (long) (distanceX * seekRatio);

                // 确保调整后的播放进度在合法范围内
                seekPosition = Math.max(0, Math.min(seekPosition, duration));

                // Seeks on every scroll callback, so one long drag issues many small seeks.
                player.seekTo(seekPosition);
            } else {
                // 垂直滑动调整音量
                isScrolling = true;
                // 取消自动隐藏控制器的任务
                handler.removeCallbacks(hideControllerRunnable);
                // 获取音量管理器
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioManager == null) {
                    // Still consumes the scroll when no audio service is available.
                    return true;
                }
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // 根据滑动方向调整音量，调整比例系数，可以根据实际需求调整
                float volumeRatio = 0.005f;
                // Screen Y grows downward, so dragging up raises the volume. For example, a 400 px
                // upward drag gives 400 × 0.005 = 2 steps up from the volume at the start of the
                // gesture, and the int cast means drags under 200 px change nothing.
                int newVolume = volumeAtDown - (int) (deltaY * volumeRatio);
                // Clamps to the stream's range: for example, starting at 14 of 15, a 600 px upward
                // drag gives 14 + 3 = 17, which is clamped to 15.
                newVolume = Math.max(0, Math.min(newVolume, maxVolume));

                // Flags of 0 leave out the system volume UI, so the seek bar serves as the only
                // indicator.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                // 更新音量调整条
                updateVolumeSeekBar(newVolume, maxVolume);
            }

            return true;
        }

        // 更新音量调整条的方法
        private void updateVolumeSeekBar(int newVolume, int maxVolume) {
            // Looks the bar up again if the field has not been assigned yet.
            if (volumeSeekBar == null) {
                volumeSeekBar = findViewById(R.id.volumeSeekBar);
            }
            volumeSeekBar.setMax(maxVolume);
            volumeSeekBar.setProgress(newVolume);

            if (!isVolumeSeekBarVisible) {
                volumeSeekBar.setVisibility(View.VISIBLE);
                isVolumeSeekBarVisible = true;

                // The flag clears when this runs, so the first swipe after 2 s shows the bar and
                // posts a new hide; swipes within the 2 s do not extend it.
                new Handler().postDelayed(() -> {
                    if (isVolumeSeekBarVisible) {
                        volumeSeekBar.setVisibility(View.GONE);
                        isVolumeSeekBarVisible = false;
                    }
                }, 2000);
            }
        }




        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            recyclerViewPlaylist.setVisibility(View.GONE);
            // A tap toggles the controller, and showing it schedules the 1000 ms auto-hide through
            // the shared runnable.
            if (playerView.isControllerFullyVisible()) {
                playerView.hideController();
            } else {
                playerView.showController();
                // 点击屏幕后1秒自动隐藏控制器
                handler.postDelayed(hideControllerRunnable, 1000);
            }
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap toggles play and pause, then shows the controller for 1000 ms.
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
            playerView.showController();
            // 点击屏幕后1秒自动隐藏控制器
            handler.postDelayed(hideControllerRunnable, 1000);
            return true;
        }
    }

}
