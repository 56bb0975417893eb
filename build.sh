#!/usr/bin/env bash
# Android steps of the Maven build (called by the exec plugin with the target folder and the JDK):
# unpacks each AAR's classes, makes R and the packaged resources with aapt, builds native-lib with
# gcc, and writes the test config through which Robolectric finds the manifest and resources.
set -e
cd "$(dirname "$0")"
target=$1
jdk=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

res=()
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    # Robolectric's own AARs (androidx.test) go on the test class path only.
    if [[ $(basename "$aar") == androidx.test* ]]; then
        unzip -qo "$aar/classes.jar" -d "$target/test-classes"
    elif [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes"
    fi
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/cpp/native-lib.c \
    -o "$target/native/libnative-lib.so"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gardaria.tvserialstatus
PROPERTIES
