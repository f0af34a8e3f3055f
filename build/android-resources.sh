#!/usr/bin/env bash
# Unpacks the AAR dependencies and generates R with Debian's aapt.
# Usage: android-resources.sh <maven target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  # Runtime libraries go with the app's classes, test-only ones (androidx.test) with the tests.
  if [ -f "$target/aars/main/$name.aar" ]; then out=$target/classes; else out=$target/test-classes; fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ] && [ -f "$target/aars/main/$name.aar" ]; then
    # Debian's aapt knows the API 29 framework only: drop lStar and write ids as items.
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' || true
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=app.lanrenia.rebuild
PROPS
