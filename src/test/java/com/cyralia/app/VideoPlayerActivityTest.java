/*
 * Robolectric tests of VideoPlayerActivity playing real local media. Before each test,
 * serveEpisodes writes three silent one-second WAV files and starts the stub with them as series
 * 1, plus one episode of series 2. start opens the activity on series 1's first episode and keeps
 * its player. The helpers seek and play, read playlist row colours and send synthetic touches to
 * the player view. Waits that need playback to progress use a 1 ms clock step.
 */
package com.cyralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The colour the tests expect rowColor to report for the playing episode's row; other rows
     * report 0.
     */
    private static final int HIGHLIGHT = 0xFFFFA500;

    private final String[] urls = new String[3];
    private HttpServer server;
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private Player player;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves three episodes of series 1, each a WAV of 1 s of silence, and one of series 2. */
    @Before
    public void serveEpisodes() throws Exception {
        StringBuilder episodes = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // 16000 bytes = 8000 samples a second × 2 bytes a sample × 1 s; allocate leaves them
            // zero, which is silence.
            int dataSize = 16000; // mono, 16 bit, 8 kHz
            ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
            // The standard 44-byte header: the RIFF size is 36 plus the data size. It is followed
            // by PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits a
            // sample.
            wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
            File file = File.createTempFile("episode", ".wav");
            file.deleteOnExit();
            Files.write(file.toPath(), wav.array());
            urls[i] = file.toURI().toString();
            // Ids 11 to 13, named 第1集 to 第3集; every entry ends in ", " because the series-2 entry
            // always follows.
            episodes.append("{\"id\": ").append(11 + i).append(", \"videoId\": 1, \"name\": \"第").append(i + 1)
                    .append("集\", \"videoUrl\": \"").append(urls[i]).append("\"}, ");
        }
        // The series-2 entry must be dropped by the stub's videoId filter, so a list of 3 rows
        // shows the activity asked for series 1.
        server = TestServers.stub("{\"episodes\": [" + episodes + "{\"id\": 21, \"videoId\": 2, \"name\": \"外\", \"videoUrl\": \"x\"}]}");
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoId", 1L).putExtra("videoUrl", urls[0]);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        player = ((StyledPlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private String playing() {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** A WAV plays out almost at once here, so it may have ended already. */
    private void playFromStart() throws InterruptedException {
        // Seeking to 0 restarts an item that has already ended. The 1 ms clock step lets the
        // player reach the playing state.
        player.seekTo(0);
        player.play();
        TestServers.until(1, player::isPlaying);
    }

    private RecyclerView playlist() {
        return activity.findViewById(R.id.recyclerViewPlaylist);
    }

    /** The background colour that the list gives the row at this position. */
    private int rowColor(int position) {
        RecyclerView.Adapter adapter = playlist().getAdapter();
        // A fresh holder bound by the adapter shows what binding sets for that position, whether
        // or not the row is on screen; the cast expects a ColorDrawable background.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(playlist(), 0);
        adapter.bindViewHolder(holder, position);
        return ((ColorDrawable) holder.itemView.getBackground()).getColor();
    }

    private void touch(long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        activity.findViewById(R.id.playerView).dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag in four equal moves, each giving a scroll callback. */
    private void drag(float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        // All events share one downTime; the moves come 10 ms apart. For drag(300, 10), x goes
        // 175, 250, 325, 400.
        touch(time, time, MotionEvent.ACTION_DOWN, 100, 200);
        for (int i = 1; i <= 4; i++) {
            touch(time, time + 10 * i, MotionEvent.ACTION_MOVE, 100 + dx * i / 4, 200 + dy * i / 4);
        }
        touch(time, time + 50, MotionEvent.ACTION_UP, 100 + dx, 200 + dy);
    }

    /** A tap, or two within the double-tap time, without running the looper in between. */
    private void tap(int times) {
        long time = SystemClock.uptimeMillis();
        // With no looper run between them, two taps 100 ms apart arrive as a double tap. A single
        // tap's confirmation stays pending until the clock passes the double-tap timeout.
        for (int i = 0; i < times; i++, time += 100) {
            touch(time, time, MotionEvent.ACTION_DOWN, 100, 200);
            touch(time, time + 20, MotionEvent.ACTION_UP, 100, 200);
        }
    }

    @Test
    public void playsTheGivenUrlKeepsTheScreenOnPausesAndReleases() throws Exception {
        start();
        assertEquals(urls[0], playing());
        assertTrue(player.getPlayWhenReady());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The activity is expected to pause on screen-off; idling delivers the broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(player.getPlayWhenReady());

        playFromStart();
        controller.pause();
        assertFalse(player.getPlayWhenReady());

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        // After destroy, the released player kept by start reports STATE_IDLE.
        controller.stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void playlistTogglesAndATappedEpisodePlaysHighlighted() throws Exception {
        Files.delete(Paths.get(URI.create(urls[0]))); // so that the first episode cannot end and move on by itself
        start();
        View button = activity.findViewById(R.id.btnPlaylist);
        // Three rows mean the list call returned.
        TestServers.until(() -> playlist().getAdapter().getItemCount() == 3);
        button.performClick();
        TestServers.until(() -> playlist().getVisibility() == View.VISIBLE);
        button.performClick();
        assertEquals(View.GONE, playlist().getVisibility());

        button.performClick();
        // Also waits for row 2 to be laid out, since findViewHolderForAdapterPosition gives null
        // before that.
        TestServers.until(() -> playlist().getVisibility() == View.VISIBLE && playlist().findViewHolderForAdapterPosition(2) != null);
        playlist().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, playlist().getVisibility());
        // The switch is asynchronous, because the tap is expected to fetch the episode's address
        // first.
        TestServers.until(() -> urls[2].equals(playing()));
        assertTrue(player.getPlayWhenReady());
        assertEquals(HIGHLIGHT, rowColor(2));
        assertEquals(0, rowColor(0));

        // leaving before the tapped episode's address comes back
        button.performClick();
        TestServers.until(() -> playlist().getVisibility() == View.VISIBLE && playlist().findViewHolderForAdapterPosition(0) != null);
        playlist().findViewHolderForAdapterPosition(0).itemView.performClick();
        controller.pause().stop().destroy();
        long answered = System.nanoTime() + TimeUnit.SECONDS.toNanos(1); // ample for the stub on loopback
        // Keeps the looper running for a second so that the late reply reaches the destroyed
        // activity; the test passes if nothing throws.
        TestServers.until(() -> System.nanoTime() > answered);
    }

    @Test
    public void showsTheServersMessageWhenTheListFails() throws Exception {
        // This server now receives every call instead of the stub. It is stopped in finally
        // because @After stops only the stub.
        HttpServer failing = TestServers.answering(5, "视频已下架", new String[1]);
        try {
            start();
            TestServers.until(() -> "视频已下架".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void anEndedEpisodeIsFollowedByTheNextUntilTheLast() throws Exception {
        Path first = Paths.get(URI.create(urls[0]));
        byte[] wav = Files.readAllBytes(first);
        Files.delete(first); // so that it cannot end before the list is there
        start();
        TestServers.until(() -> playlist().getAdapter().getItemCount() == 3);
        // Restored once the list is there; prepare retries the item that failed while its file was
        // missing.
        Files.write(first, wav);
        player.prepare();

        // Each ended episode is expected to start the next one and to move the highlight along
        // with it.
        TestServers.until(1, () -> urls[1].equals(playing()));
        assertEquals(HIGHLIGHT, rowColor(1));
        TestServers.until(1, () -> urls[2].equals(playing()));
        assertEquals(HIGHLIGHT, rowColor(2));
        assertEquals(0, rowColor(1));
        TestServers.until(1, () -> player.getPlaybackState() == Player.STATE_ENDED);
        // A further second of clock shows that nothing follows the last episode.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(urls[2], playing());
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
    }

    @Test
    public void gesturesSeekChangeVolumeToggleTheControllerAndPlayback() throws Exception {
        start();
        StyledPlayerView playerView = activity.findViewById(R.id.playerView);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playFromStart();
        tap(2);
        assertFalse(player.getPlayWhenReady());
        tap(2);
        assertTrue(player.getPlayWhenReady());
        player.pause();

        // Paused at 200 ms, a 300 px rightward drag is expected to seek by 300 ms, and its 10 px
        // vertical part to be ignored.
        player.seekTo(200);
        drag(300, 10);
        assertEquals(500, player.getCurrentPosition());

        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A mostly vertical drag of 400 px upward is expected to raise the music stream by 2 and
        // to show the volume bar at the new level.
        drag(10, -400);
        SeekBar volumeSeekBar = activity.findViewById(R.id.volumeSeekBar);
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, volumeSeekBar.getVisibility());
        assertEquals(volume + 2, volumeSeekBar.getProgress());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(playerView.isControllerFullyVisible());
        tap(1);
        // 400 ms passes the double-tap timeout, so the single tap is confirmed and toggles the
        // controller.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(playerView.isControllerFullyVisible());
        tap(1);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(playerView.isControllerFullyVisible());

        // A user change on the volume bar is expected to set the stream volume directly.
        shadowOf(volumeSeekBar).getOnSeekBarChangeListener().onProgressChanged(volumeSeekBar, 4, true);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
