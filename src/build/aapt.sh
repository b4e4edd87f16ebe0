#!/usr/bin/env bash
# Unpack AARs, put their classes on the classpath, compile app + AAR res with aapt (v1),
# generate R.java for the app and every AAR package, and tell Robolectric where the result is.
# Usage: aapt.sh <target dir>   (run by exec-maven-plugin in generate-sources, after copy-dependencies)
set -euo pipefail
T=$(cd "$1" && pwd); B=$(cd "$(dirname "$0")/../.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] ||
  { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
rm -rf "$T/aar" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aars/all/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"; unzip -qo "$f" -d "$d"
  # main AAR classes go to target/classes (always on javac's and surefire's classpath),
  # test-only AARs (androidx.test:monitor for Robolectric) to surefire's additionalClasspathElements
  if [ -f "$T/aars/main/$n.aar" ]; then out="$T/classes"; else out="$T/aar-test-classes"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  rm -f "$out/META-INF/MANIFEST.MF"
  [ "$out" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# framework-res.apk is API 29: drop AAR resource dirs qualified for API 30+ (-v30 ... -v3x)
find "$T/aar" -path '*/res/*' -type d -regex '.*-v[3-9][0-9]\(-.*\)?$' -prune -exec rm -rf {} +
# AAPT2-era res that aapt v1 rejects: <id name=".."/> tags, format= on re-declared android: attrs,
# and forward @id/ references in layouts (aapt v1 needs @+id/)
find "$T/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$T/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" -S "$B/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -A "$T/assets" -F "$T/resources.ap_"
# Robolectric reads this from the test classpath (same keys AGP writes for includeAndroidResources)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=cn.velratix.live.video.wallpapers
PROPS
echo "aapt: app + ${#pkgs[@]} library packages -> $T/resources.ap_"
