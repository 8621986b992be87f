#!/usr/bin/env bash
# Unpacks each AAR's classes (the compilers and tests get that folder on their class path) and links
# src/main/res with the AARs' res/ through Debian's aapt: R.java for the app's packages and
# for every library package, and the resource APK that Robolectric loads.
set -euo pipefail
B=${1:-target}
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk

# The sources, Java into $B/src-main and Kotlin into $B/src-kotlin (pom.xml leaves Kotlin out when nothing changed),
# without the files that $2 lists: only what changed is copied and what went is removed, so a
# build over unchanged sources leaves them and the classes as they are, under other starts running from them.
ex=$(realpath "${2:-build-excludes.txt}"); export LC_ALL=C
want=$(cd src/main/java && find . -type f | sed 's|^\./||' | grep -vxFf "$ex" | sort || true)
while read -r f; do
  case $f in *.kt) d=$B/src-kotlin ;; *) d=$B/src-main ;; esac
  if [ -n "$f" ] && { [ ! -e "$d/$f" ] || [ "src/main/java/$f" -nt "$d/$f" ]; }; then
    mkdir -p "$(dirname "$d/$f")"; cp "src/main/java/$f" "$d/$f"
  fi
done <<< "$want"
for d in src-main src-kotlin; do
  mkdir -p "$B/$d"; (cd "$B/$d" && find . -type f | sed 's|^\./||' | sort | comm -23 - <(echo "$want") | xargs -r -d '\n' rm -f)
done
mkdir -p "$B/classes/com/android/tools" "$B/generated-sources/r" "$B/aar-res" "$B/aar-classes"

pkgs="fi.lanrovia.hbx.api.client:fi.lanrovia.hbx.mediaplayer:com.google.android.displaybitmaps"
sres=()
for a in "$B"/aar/*.aar; do
  name=$(basename "$a" .aar); d="$B/aar/$name"
  if [ ! -e "$B/aar-res/$name.done" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/aar-classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/aar-classes"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      rm -rf "$B/aar-res/$name"; cp -r "$d/res" "$B/aar-res/$name"
      # what aapt 2 does for itself: no format on redefined android attrs, forward ids in layouts
      find "$B/aar-res/$name" -path '*values*' -name '*.xml' -exec perl -pi -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g' {} +
      find "$B/aar-res/$name" -path '*layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch "$B/aar-res/$name.done"
  fi
  [ -d "$B/aar-res/$name" ] && sres+=(-S "$B/aar-res/$name")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done


man=${MANIFEST:-src/main/AndroidManifest.xml}
appres=()
res=${APP_RES-src/main/res}
[ -n "$res" ] && [ -d "$res" ] && appres=(-S "$res")
# nothing to link when the APK is newer than all that goes into it: R and the APK stay as they are (see pom.xml)
[ -e "$B/resources.ap_" ] && [ -e "$B/classes/com/android/tools/test_config.properties" ] \
  && [ -z "$(find "$man" ${res:+"$res"} "$B/aar" build/resources.sh -newer "$B/resources.ap_" | head -1)" ] && exit 0
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$man" "${appres[@]}" "${sres[@]}" -I "$FW" \
  -J "$B/generated-sources/r" --extra-packages "$pkgs" -F "$B/resources.ap_"

cat > "$B/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$man")
android_resource_apk=$(realpath "$B/resources.ap_")
android_custom_package=fi.lanrovia.naszawizja
PROPS
