#!/usr/bin/env python3
"""Writes the placeholder art and sounds that code decodes or plays.

Plain, visible stand-ins for the missing art: PNGs only for drawables the code
decodes as bitmaps (BitmapFactory.decodeResource, openRawResource, scaled
thumbs, Glide), each one colour (a disc, ring or cut-out where the code masks
with it); short WAV tones for the call sounds. Run from the project root:
python3 tools/placeholders.py
"""
import math
import os
import struct
import wave
import zlib

DRAWABLE = 'src/main/res/drawable'
RAW = 'src/main/res/raw'

# name: (width, height, kind, rgba)   kind: solid | disc | ring | hole
PNGS = {
    'common_header_navbar_bg': (640, 88, 'solid', (0xE3, 0xE7, 0xF5, 255)),
    'logo_default': (128, 128, 'solid', (0x90, 0xA4, 0xAE, 255)),
    'logo_default_maps': (91, 101, 'solid', (0x90, 0xA4, 0xAE, 255)),
    'logo_default_robot_logo': (128, 128, 'solid', (0x7E, 0x57, 0xC2, 255)),
    'logo_padbot': (128, 128, 'solid', (0x43, 0xA0, 0x47, 255)),
    'logo_blank_80': (80, 80, 'ring', (0xBD, 0xBD, 0xBD, 255)),
    'logo_blank_128': (128, 128, 'ring', (0xBD, 0xBD, 0xBD, 255)),
    'logo_blank_256': (256, 256, 'ring', (0xBD, 0xBD, 0xBD, 255)),
    'logo_mask_80': (80, 80, 'hole', (0xFF, 0xFF, 0xFF, 255)),
    'logo_mask_128': (128, 128, 'hole', (0xFF, 0xFF, 0xFF, 255)),
    'logo_mask_256': (256, 256, 'hole', (0xFF, 0xFF, 0xFF, 255)),
    'round': (91, 101, 'disc', (0xFF, 0xFF, 0xFF, 255)),
    'round_transparent': (91, 101, 'disc', (0xFF, 0xFF, 0xFF, 96)),
    'zuobiao': (91, 101, 'solid', (0xE5, 0x39, 0x35, 255)),
    'icon_location_marker': (32, 32, 'disc', (0x1E, 0x88, 0xE5, 255)),
    'icon_notification': (96, 96, 'solid', (0x43, 0xA0, 0x47, 255)),
    'push': (96, 96, 'solid', (0x43, 0xA0, 0x47, 255)),
    'icon_showpicer_control_save': (64, 64, 'solid', (0x43, 0xA0, 0x47, 255)),
    'icon_showpicer_control_close': (64, 64, 'solid', (0xE5, 0x39, 0x35, 255)),
    'ctrl_left_bg_default': (200, 300, 'solid', (0xCF, 0xD8, 0xDC, 255)),
    'ctrl_left_up': (120, 120, 'solid', (0x1E, 0x88, 0xE5, 255)),
    'ctrl_left_middle': (120, 120, 'solid', (0x90, 0xA4, 0xAE, 255)),
    'ctrl_left_down': (120, 120, 'solid', (0xFB, 0x8C, 0x00, 255)),
    'ctrl_right_bg_default': (300, 200, 'solid', (0xCF, 0xD8, 0xDC, 255)),
    'ctrl_right_left': (120, 120, 'solid', (0x1E, 0x88, 0xE5, 255)),
    'ctrl_right_middle': (120, 120, 'solid', (0x90, 0xA4, 0xAE, 255)),
    'ctrl_right_right': (120, 120, 'solid', (0xFB, 0x8C, 0x00, 255)),
    'volume': (48, 48, 'disc', (0x1E, 0x88, 0xE5, 255)),
    'volume_no': (48, 48, 'disc', (0x9E, 0x9E, 0x9E, 255)),
    'robot_speed_slider_thumb_1': (48, 48, 'disc', (0x43, 0xA0, 0x47, 255)),
    'robot_speed_slider_thumb_2': (48, 48, 'disc', (0xC0, 0xCA, 0x33, 255)),
    'robot_speed_slider_thumb_3': (48, 48, 'disc', (0xFB, 0x8C, 0x00, 255)),
    'robot_speed_slider_thumb_4': (48, 48, 'disc', (0xE5, 0x39, 0x35, 255)),
    'video_definition_240p': (48, 48, 'disc', (0x9E, 0x9E, 0x9E, 255)),
    'video_definition_360p': (48, 48, 'disc', (0x1E, 0x88, 0xE5, 255)),
    'video_definition_480p': (48, 48, 'disc', (0x3D, 0x5A, 0xFE, 255)),
    'video_definition_720p': (48, 48, 'disc', (0x8E, 0x24, 0xAA, 255)),
    'icon_operation_chart_landscape_en': (320, 180, 'solid', (0xFF, 0xF5, 0x9D, 255)),
    'icon_operation_chart_landscape_zh': (320, 180, 'solid', (0xFF, 0xF5, 0x9D, 255)),
    'icon_operation_chart_portrait_en': (180, 320, 'solid', (0xFF, 0xF5, 0x9D, 255)),
    'icon_operation_chart_portrait_zh': (180, 320, 'solid', (0xFF, 0xF5, 0x9D, 255)),
}

# name: (first tone Hz, second tone Hz): a short two-tone ring
SOUNDS = {
    'calling_send_bg': (440, 480),
    'calling_receive_bg': (660, 880),
}


def pixel(x, y, w, h, kind, rgba):
    if kind == 'solid':
        return rgba
    r = min(w, h) / 2.0
    d = math.hypot(x + 0.5 - w / 2.0, y + 0.5 - h / 2.0)
    clear = (0, 0, 0, 0)
    if kind == 'disc':
        return rgba if d <= r else clear
    if kind == 'ring':
        return rgba if r - max(2, r / 16) <= d <= r else clear
    return clear if d <= r else rgba  # hole


def write_png(path, w, h, kind, rgba):
    rows = b''.join(b'\x00' + b''.join(bytes(pixel(x, y, w, h, kind, rgba)) for x in range(w))
                    for y in range(h))

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)

    with open(path, 'wb') as out:
        out.write(b'\x89PNG\r\n\x1a\n')
        out.write(chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)))
        out.write(chunk(b'IDAT', zlib.compress(rows, 9)))
        out.write(chunk(b'IEND', b''))


def write_wav(path, tones, rate=8000):
    frames = bytearray()
    for hz in tones:
        for i in range(rate // 2):
            frames += struct.pack('<h', int(8000 * math.sin(2 * math.pi * hz * i / rate)))
    frames += bytes(rate)  # half a second of silence
    with wave.open(path, 'wb') as out:
        out.setnchannels(1)
        out.setsampwidth(2)
        out.setframerate(rate)
        out.writeframes(bytes(frames))


def main():
    os.makedirs(DRAWABLE, exist_ok=True)
    os.makedirs(RAW, exist_ok=True)
    for name, (w, h, kind, rgba) in PNGS.items():
        write_png(os.path.join(DRAWABLE, name + '.png'), w, h, kind, rgba)
    for name, tones in SOUNDS.items():
        write_wav(os.path.join(RAW, name + '.wav'), tones)


if __name__ == '__main__':
    main()
