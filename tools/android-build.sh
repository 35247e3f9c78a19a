#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin
# copied to target/aar (classes.jar into target/classes, res/ to aapt), runs Debian's aapt for R and
# the resource apk Robolectric reads, and builds the modem stand-in stubs/native into a JNI library.
# Usage (from the project root, run by Maven): bash tools/android-build.sh JAVA_HOME
set -euo pipefail
java_home=$1
target=target
res_args=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/native/ComWireLite2.c -o "$target/native/libComWireLite2.so" -lpthread
