#!/usr/bin/env bash
# Android part of the Maven build (called by antrun): unpacks the AAR and apklib libraries that Maven
# fetched into target/libs, puts their classes into target/classes and the apklib's sources beside R,
# makes R and resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -eu
target=$1
base=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/android
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res"); pkgs=()
for lib in "$target"/libs/*; do
  dir=$target/unpacked/$(basename "$lib")
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$lib" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
  # PullToRefreshWebView uses FloatMath, which left the SDK
  if [ -d "$dir/src" ]; then (cd "$dir/src" && find . -name '*.java' ! -name 'PullToRefreshWebView*' -exec cp --parents {} "$gen" \;); fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed 's/.*package="\([^"]*\)".*/\1/')")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lannonex.tugoureport
PROPS
