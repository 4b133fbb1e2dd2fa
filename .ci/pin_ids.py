#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource the app defines that the committed R classes
(calnotix.camera.R, com.teldalin.astraealib.R, com.teldalin.athena.social.R) name, at their numbers."""
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
os.chdir(root)
named = {}
for f in ['src/main/java/calnotix/camera/R.java', 'src/main/java/com/teldalin/astraealib/R.java',
          'src/main/java/com/teldalin/athena/social/R.java']:
    t = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m: t = m.group(1); continue
        m = re.search(r'public static final int (\w+) = (-?\w+);', line)
        if m and t != 'styleable':
            v = int(m.group(2), 0)
            named[(t, m.group(1))] = v & 0xffffffff
defined = set()
VAL = re.compile(r'<(string|dimen|color|attr|bool|integer|style|array|string-array|integer-array|plurals|declare-styleable|item)\b([^>]*)>')
for f in glob.glob('src/main/res/values*/*.xml'):
    if f.endswith('public.xml'): continue
    s = open(f, encoding='utf-8').read()
    for m in VAL.finditer(s):
        tag, attrs = m.groups()
        n = re.search(r'\bname="([^"]+)"', attrs)
        if not n: continue
        if tag == 'item':
            ty = re.search(r'\btype="([^"]+)"', attrs)
            if not ty: continue
            tag = ty.group(1)
        tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
        defined.add((tag, n.group(1).replace('.', '_')))
for f in glob.glob('src/main/res/*/*'):
    d = os.path.basename(os.path.dirname(f)).split('-')[0]
    if d == 'values': continue
    defined.add((d, os.path.basename(f).split('.')[0]))
    if f.endswith('.xml'):
        for m in re.finditer(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
            defined.add(('id', m.group(1)))
for f in glob.glob('src/main/res/values*/*.xml'):
    for m in re.finditer(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
        defined.add(('id', m.group(1)))
rows = sorted((t, n, v) for (t, n), v in named.items() if (t, n) in defined)
with open('src/main/res/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Ids that the committed R classes '
              '(calnotix.camera.R, com.teldalin.astraealib.R, com.teldalin.athena.social.R) name. -->\n<resources>\n')
    for t, n, v in rows:
        if t == 'id':
            out.write('    <item type="id" name="%s"/>\n' % n)
    for t, n, v in rows:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v))
    out.write('</resources>\n')
print(len(rows), 'pinned')
