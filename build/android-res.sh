#!/bin/bash
# Unpacks the AAR dependencies (their classes onto the class paths, their res/ beside the app's) and
# links every resource with Debian's aapt into R classes and the resource APK that Robolectric loads.
set -euo pipefail
T="$1"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/aar-res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES_ARGS=()
PKGS=()
unpack() { # aar, class destination, with resources (yes/no)
  local aar="$1" dest="$2" name d
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF'; done
    touch "$d/.done"
  fi
  [ "$3" = yes ] || return 0
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    local r="$T/aar-res/$name"
    if [ ! -d "$r" ]; then
      cp -r "$d/res" "$r"
      # aapt v1 (Android 10) fixes: API 31's android:lStar becomes a local attr named so that
      # R.styleable.*_android_lStar stays; aapt2's <id name/> shorthand; formats on re-declared
      # android: attrs; forward @id/ references.
      find "$r" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's/name="android:lStar"/name="android_lStar" format="float"/g' \
        -e 's/<id name="([^"]+)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]+")/<attr \1/g' {} +
      find "$r" -name '*.xml' -path '*/color*' -exec sed -i 's/android:lStar=/app:android_lStar=/g' {} +
      find "$r" -name '*.xml' \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    RES_ARGS+=(-S "$r")
  fi
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes" yes; done
for a in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" "$T/test-classes" no
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${RES_ARGS[@]}" -A src/main/assets -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.ruiwei.rv.toolbox
PROPS
