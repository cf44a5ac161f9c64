#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources, cwd = project dir) as src/build/res.sh after
# maven-dependency-plugin copied every AAR (all scopes) to target/aar.
# 1. unpacks each AAR: classes.jar (+ libs/*.jar) into target/classes, res/ kept for aapt
# 2. writes public.xml from the hand-written R.java so aapt keeps its ids
# 3. links all resources with Debian's aapt (Android 10) into target/app.ap_ and writes
#    the R classes of the libraries; checks the hand-written R against aapt's R.txt
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=target; X=$T/aar-x; G=$T/r-src; APP=$T/res-app
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$G" "$APP"; mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools"
S=(); P=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1 || true; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# aapt 1 fixups on library res (AAPT2-only syntax, attrs newer than API 29)
grep -rhs '<macro name=' "$X"/*/res/values/ | sed 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\([<"]\\)|\2\\1|g#' > $T/macros.sed
find "$X"/*/res -maxdepth 1 -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
find "$X"/*/res -name '*.xml' -exec sed -i -f $T/macros.sed -e '/<macro name=/d' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#' \
  -e 's# android:lStar="[^"]*"##g' -e '/<item name="android:lStar"/d' -e 's#<attr name="android:lStar"\s*/>##g' -e 's#="@id/#="@+id/#g' \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
cp -r src/main/res "$APP"
# public.xml: one <public> per field of the hand-written R (style names: '_' back to the '.' used in res).
# aapt 1 aborts ("First type is not attr!") unless attr is type 0x01: a hand-written type at 0x01 is given
# a free type id F here, and SwapTypes.java swaps 0x01 and F in the linked package afterwards.
rm -f $T/swap-type
grep -ho '<style name="[^"]*"' src/main/res/values*/*.xml | cut -d'"' -f2 > $T/style-names.txt
sed 's/[{;]/&\n/g' src/main/java/com/zalvadex/vpn/R.java | awk -v out=$T/swap-type '
  FNR==NR { k=$0; gsub(/\./,"_",k); real[k]=$0; next }
  /class [a-z]+/ { match($0,/class [a-z]+/); type=substr($0,RSTART+6,RLENGTH-6) }
  /int [A-Za-z0-9_]+ *= *0x7f/ { match($0,/int [A-Za-z0-9_]+/); n=substr($0,RSTART+4,RLENGTH-4)
    match($0,/0x7f[0-9a-fA-F]+/); id=tolower(substr($0,RSTART,RLENGTH))
    if (type=="style" && (n in real)) n=real[n]
    N++; T[N]=type; K[N]=n; I[N]=id; used[substr(id,5,2)]=1 }
  END { print "<resources>"; for (f=2; sprintf("%02x",f) in used; f++); F=sprintf("%02x",f)
    for (i=1; i<=N; i++) { id=I[i]; if (substr(id,5,2)=="01") { id="0x7f" F substr(id,7); print F > out }
      if (T[i]=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", K[i]
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", T[i], K[i], id }
    print "</resources>" }' $T/style-names.txt - > "$APP/values/public.xml"
# aapt 1 only knows API 29's foregroundServiceType flags: it gets a copy without that attribute
# (Robolectric reads the real src/main/AndroidManifest.xml through test_config.properties)
mkdir -p $T/aapt-manifest
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $T/aapt-manifest/AndroidManifest.xml
aapt package -f --auto-add-overlay -M $T/aapt-manifest/AndroidManifest.xml -I "$FW" -S "$APP" "${S[@]}" \
  -F $T/app.ap_ -m -J "$G" --custom-package com.zalvadex.vpn --output-text-symbols $T --extra-packages "$(IFS=:; echo "${P[*]}")"
if [ -s $T/swap-type ]; then F=$(head -1 $T/swap-type)
  java src/build/SwapTypes.java $T/app.ap_ 01 $F
  find "$G" $T/R.txt -name R.\* -exec sed -i "s/0x7f01\([0-9a-f]\{4\}\)/0x7fXX\1/g; s/0x7f$F/0x7f01/g; s/0x7fXX/0x7f$F/g" {} +
fi
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: put android:lStar (0x01010647, API 31) back
# into that styleable, which had to lose it for aapt (API 29)
find "$G" -name R.java -exec sed -i -e '/int\[\] ColorStateListItem = {/{n;s/0x0101031f, /0x0101031f, 0x01010647, /}' \
  -e 's/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;/' \
  -e 's/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4; public static final int ColorStateListItem_android_lStar = 2;/' {} +
rm -f "$G/com/zalvadex/vpn/R.java"   # the hand-written R is the app's R; aapt's copy is only checked below
sed 's/[{;]/&\n/g' src/main/java/com/zalvadex/vpn/R.java | awk '/class [a-z]+/ { match($0,/class [a-z]+/); type=substr($0,RSTART+6,RLENGTH-6) }
  /int [A-Za-z0-9_]+ *= *0x7f/ { match($0,/int [A-Za-z0-9_]+/); n=substr($0,RSTART+4,RLENGTH-4); match($0,/0x7f[0-9a-fA-F]+/)
    print "int " type " " n " " tolower(substr($0,RSTART,RLENGTH)) }' > $T/R-hand.txt
if grep -vxFf $T/R.txt $T/R-hand.txt; then echo "res.sh: ids above differ from aapt's (see $T/R.txt)" >&2; exit 1; fi
javac -nowarn --release 8 -d "$T/classes" $(find "$G" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalvadex.vpn\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
