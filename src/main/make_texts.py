# Writes src/main/resources/texts (read by Utils.loadText: an unsigned short count, then writeUTF strings)
# from src/main/texts.txt, one text a line; texts 108 and 109 name the eight-ball groups.
import struct
lines = open('src/main/texts.txt', encoding='utf-8').read().split('\n')[:-1]
lines += [''] * (108 - len(lines)) + ['Solids', 'Stripes']
out = struct.pack('>H', len(lines))
for s in lines:
    b = s.encode('utf-8')
    out += struct.pack('>H', len(b)) + b
open('src/main/resources/texts', 'wb').write(out)
