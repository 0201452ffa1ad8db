# Build step: rewrites the values of an unpacked AAR into the form Debian's aapt (API 29) reads:
# <id> tags become <item type="id">, and an attribute named twice in one declare-styleable is
# kept once, an android: attribute is not given a format again, and a layout may name an id
# before the view that declares it.
import glob, re, sys

def dedupe(match):
    seen, lines = set(), []
    for line in match.group(0).split('\n'):
        name = re.search(r'<attr name="([^"]+)"', line)
        if name and line.strip().endswith('/>'):
            if name.group(1) in seen:
                continue
            seen.add(name.group(1))
        lines.append(line)
    return '\n'.join(lines)

for path in glob.glob(sys.argv[1] + '/values*/*.xml'):
    text = open(path, encoding='utf-8').read()
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
    fixed = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, fixed, flags=re.S)
    if fixed != text:
        open(path, 'w', encoding='utf-8').write(fixed)

for path in glob.glob(sys.argv[1] + '/layout*/*.xml'):
    text = open(path, encoding='utf-8').read()
    if '"@id/' in text:
        open(path, 'w', encoding='utf-8').write(text.replace('"@id/', '"@+id/'))
