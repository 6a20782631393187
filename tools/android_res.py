#!/usr/bin/env python3
"""Build step (generate-sources): joins the AARs to the build and runs aapt.

Each AAR that Maven copied to target/aars gives its classes.jar to target/classes (so javac, kotlinc
and Robolectric see them) and its res/ folder to aapt. aapt links the app's resources over the
libraries' (-I Debian's framework-res.apk), writes R.java for the app and for each library package
(--extra-packages, the same ids), and packages target/resources.ap_ for Robolectric.
usage: android_res.py BASEDIR TARGETDIR FRAMEWORK_RES_APK
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET



def for_old_aapt(path):
    """aapt 1 reads an AAR's merged values in three spots otherwise: <id> tags, an attr named
    twice in one declare-styleable, and a format given to a platform (android:) attr."""
    tree = ET.parse(path)
    for e in tree.getroot():
        if e.tag == 'id':
            e.tag = 'item'
            e.set('type', 'id')
        elif e.tag == 'declare-styleable':
            seen = set()
            for a in list(e):
                if a.get('name') in seen:
                    e.remove(a)
                elif a.get('name', '').startswith('android:'):
                    a.attrib.pop('format', None)
                seen.add(a.get('name'))
    tree.write(path, encoding='utf-8', xml_declaration=True)


base, target, framework = sys.argv[1:4]
classes = os.path.join(target, 'classes')
r_src = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_src, ignore_errors=True)
os.makedirs(r_src)
os.makedirs(classes, exist_ok=True)
res_dirs = [os.path.join(base, 'src', 'main', 'res')]
packages = []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, 'aar-res', name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'classes.jar' in names:
            with zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))) as jar:
                for entry in jar.namelist():
                    if entry.endswith(('.class', '.kotlin_module')):
                        jar.extract(entry, classes)
        if any(n.startswith('res/') and not n.endswith('/') for n in names):
            for n in names:
                if n.startswith('res/') and not n.endswith('/'):
                    z.extract(n, out)
                    if re.match(r'res/values[^/]*/.*\.xml$', n):
                        for_old_aapt(os.path.join(out, n))
            res_dirs.append(os.path.join(out, 'res'))
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', r_src,
       '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
       '-I', framework, '-F', os.path.join(target, 'resources.ap_')]
for d in res_dirs:
    cmd += ['-S', d]
if packages:
    cmd += ['--extra-packages', ':'.join(packages)]
sys.exit(subprocess.run(cmd).returncode)
