#!/usr/bin/env bash
# Maven step (generate-sources): unpacks the AndroidX and other AARs that Maven copied to
# target/aars, puts their classes on the class path, links their res/ with the app's through
# Debian's aapt into the resource package that Robolectric loads, and generates R for the app and
# for each library package. Needs the aapt and android-framework-res packages.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

unpack() { # aar, directory that takes its classes
  local d=$t/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$2" -x "META-INF/*" >/dev/null
  done
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    # aapt v1 takes an id declared in values only as an <item>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    res_dirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}

res_dirs=() packages=()
for aar in $t/aars/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aars/*.aar; do [[ -f $aar ]] && unpack "$aar" $t/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I $framework -F $t/resources.ap_ -J $t/generated-sources/r --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.dralatro.linstenspeakteacher
EOF
