#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that the dependency plugin copied
# to target/aar-files, puts their classes on the main or test class path, and packages the app's and
# the main AARs' resources with Debian's aapt into target/resources.ap_ with R classes for the libraries.
set -euo pipefail
t=target
for scope in main test; do
  classes=$t/classes
  [ $scope = test ] && classes=$t/test-classes
  mkdir -p "$classes"
  for aar in "$t/aar-files/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$t/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
  done
done

res=()
packages=()
for dir in "$t"/aar/main/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/aapt"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -m -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
# The app's own R is the hand-written src/main/java/com/cyralia/app/R.java; public.xml pins its ids.
rm -f "$t/generated-sources/aapt/com/cyralia/app/R.java"
