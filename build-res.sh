#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-resources) from the project dir.
# 1) compiles res/ with aapt so that every resource gets the id the committed R.java gives it,
# 2) puts the classes of AAR dependencies (copied to target/aar by maven-dependency-plugin) on the class path,
# 3) tells Robolectric where the resource APK and manifest are.
set -euo pipefail
T=${1:-target} FW=/usr/share/android-framework-res/framework-res.apk
R=src/main/java/com/lz/frame/moqie/R.java MF=src/main/AndroidManifest.xml
rm -rf $T/res $T/aapt && mkdir -p $T/aapt/pass1 $T/aapt/gen $T/classes

# Pass 1: let aapt list what res/ defines (R.txt); its ids are thrown away.
aapt package -f --no-crunch -M $MF -S src/main/res -I $FW -J $T/aapt/pass1 --output-text-symbols $T/aapt/pass1

# public.xml = committed id of each resource res/ defines (aapt fails on a <public> that res/ does not define;
# ids made by "@+id/" in layouts count as undefined there, so each id also gets an <item type="id">).
cp -r src/main/res $T/res
awk 'FNR==NR { if ($0 ~ /static final class/) t=$5
               else if ($0 ~ /static final int [A-Za-z0-9_]+ = 0x7f/) { n=$5; v=$7; sub(/;.*/,"",v); id[t"/"n]=v }; next }
     FNR==1  { print "<resources>" }
     $1=="int" && $2!="styleable" { k=$2"/"$3
               if (!(k in id)) { print "build-res.sh: " k " is not in R.java" > "/dev/stderr"; bad=1 }
               else { printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $2, $3, id[k]
                      if ($2=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", $3 } }
     END     { print "</resources>"; exit bad }' $R $T/aapt/pass1/R.txt > $T/res/values/public.xml

# Pass 2: the real resource APK. R.java goes to target/aapt/gen, which is NOT compiled: the committed R.java is.
aapt package -f -M $MF -S $T/res -I $FW -F $T/resources.ap_ -J $T/aapt/gen --output-text-symbols $T/aapt/gen

# Check: every id aapt gave must equal the committed one.
awk 'FNR==NR { if ($0 ~ /<public /) { split($0,a,"\""); id[a[2]"/"a[4]]=a[6] }; next }
     $1=="int" && ($2"/"$3 in id) && id[$2"/"$3]!=$4 { print "id mismatch: " $2"/"$3 " aapt " $4 " R.java " id[$2"/"$3]; bad=1 }
     END { exit bad }' $T/res/values/public.xml $T/aapt/gen/R.txt

# AARs: Maven leaves them off the class path; unpack their classes.jar into target/classes.
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > $T/aapt/classes.jar && unzip -oq $T/aapt/classes.jar -d $T/classes
done

# Robolectric (binary resources) reads this from the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/$MF
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.lz.frame.moqie
EOT
