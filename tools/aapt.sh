#!/bin/sh
# 解包 aar, 把其 classes.jar 放进 classpath, 再用 aapt 一次生成所有包的 R.java 和 resources.ap_
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=""
PKGS="com.daldetec.loan:com.galsanex.gfd_sdk:com.ixtetix.authsdk"
for kind in main test; do
  [ "$kind" = main ] && OUT=$T/classes || OUT=$T/test-classes
  for f in $T/aar-$kind/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$OUT"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$OUT"; done
    if [ "$kind" = main ]; then
      [ -d "$d/res" ] && RES="$RES -S $d/res"
      if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PKGS="$PKGS:$p"
      fi
    fi
  done
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $ASSETS -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
