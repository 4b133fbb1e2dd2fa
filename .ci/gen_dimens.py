#!/usr/bin/env python3
"""Writes src/main/res/values/dimens_xy.xml: every xN / yN dimen the code and layouts use, N/3 dp each
(a 1080x1920 design)."""
import os, re, glob
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
names = set()
for f in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/java/**/*.java', recursive=True) \
        + glob.glob('src/main/res/**/*.xml', recursive=True):
    if f.endswith('/R.java') or f.endswith('dimens_xy.xml'):
        continue
    for m in re.finditer(r'(?:R\.dimen\.|@dimen/)([xy]\d+)\b', open(f, encoding='utf-8', errors='replace').read()):
        names.add(m.group(1))
def fmt(n):
    v = n / 3
    return ('%.2f' % v).rstrip('0').rstrip('.') + 'dp'
with open('src/main/res/values/dimens_xy.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- xN / yN of a 1080x1920 design: N/3 dp. -->\n<resources>\n')
    for n in sorted(names, key=lambda s: (s[0], int(s[1:]))):
        out.write('    <dimen name="%s">%s</dimen>\n' % (n, fmt(int(n[1:]))))
    out.write('</resources>\n')
print(len(names), 'dimens')
