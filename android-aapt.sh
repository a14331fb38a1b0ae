#!/usr/bin/env bash
# Android resources for a plain-Maven build (no Gradle, no Android SDK).
#   bash android-aapt.sh --install   install Debian's aapt + framework-res.apk (root; for .ci/run)
#   bash android-aapt.sh [BASEDIR [BUILDDIR]]   what pom.xml runs at generate-sources:
#     1. unzip the AARs that maven-dependency-plugin copied to target/aar/<scope>/,
#        their classes.jar into target/classes (test scope: target/test-classes);
#     2. aapt: R.java for the app and every library package -> target/generated-sources/r,
#        compiled resources -> target/resources.ap_;
#     3. target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" != 0 ]; then
    echo "android-aapt.sh: need 'apt-get install aapt android-framework-res unzip' (as root)" >&2
    exit 1
  fi
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
[ "${1:-}" = --install ] && exit 0

cd "${1:-.}"
T=${2:-$PWD/target}
res_dirs=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # AARs are built for aapt2; rewrite the little aapt v1 cannot read:
      #  <id name=x/> -> <item type="id" .../>; no format= on android: attrs; forward @id/ refs;
      #  android:lStar (API 31, core >= 1.6) is not in Debian's API-29 framework-res: declare a
      #  local attr android_lStar instead, so R.styleable.ColorStateListItem_android_lStar exists.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  case "$aar" in
    */aar/test/*) dest=$T/test-classes ;;
    *)            dest=$T/classes ;;
  esac
  mkdir -p "$dest"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  if [ "$dest" = "$T/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res_dirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
extra=()
[ -d src/main/assets ] && extra+=(-A src/main/assets)
[ ${#pkgs[@]} -gt 0 ] && extra+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  "${res_dirs[@]}" "${extra[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p "$T/test-classes/com/android/tools"
{
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_custom_package=$app_pkg"
} > "$T/test-classes/com/android/tools/test_config.properties"
