#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R with aapt
# for the app, the in-house library and each AAR package.
set -euo pipefail
target=$1; fwres=$2
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-x"
ress=(); pkgs=(io.influx.library)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [[ $name == androidx.test* ]]; then   # test-only AARs: classes for the tests alone
    unzip -qo "$aar" classes.jar -d "$dir" && { unzip -qo "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*' || true; }
    continue
  fi
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || true; }
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$target/classes" -x 'META-INF/*' || true; }; done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && ress+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
mkdir -p src/main/assets
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  -A src/main/assets -I "$fwres" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=io.influx.proxima
P
