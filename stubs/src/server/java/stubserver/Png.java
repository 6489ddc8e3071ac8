package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in for the app's news server, which can't be had here: writes the small
 * placeholder pictures it serves, one solid colour each, as PNG (written by hand, no AWT).
 */
final class Png {

	private Png() {
	}

	/** A w x h PNG of one colour; the colour follows from the text (e.g. the request path). */
	static byte[] solid(String seed, int w, int h) {
		int hash = seed.hashCode();
		float hue = ((hash >>> 8) & 0xffff) / 65536f;
		float sat = 0.35f + ((hash & 0x0f) / 15f) * 0.3f;
		return solid(w, h, hsv(hue, sat, 0.82f));
	}

	static byte[] solid(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < w; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
			deflater.write(raw.toByteArray());
			deflater.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, w);
			int32(ihdr, h);
			ihdr.write(8); // bit depth
			ihdr.write(2); // colour type: RGB
			ihdr.write(0);
			ihdr.write(0);
			ihdr.write(0);
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", packed.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write(v & 0xff);
	}

	private static int hsv(float h, float s, float v) {
		float r, g, b;
		int i = (int) Math.floor(h * 6);
		float f = h * 6 - i;
		float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
		switch (((i % 6) + 6) % 6) {
		case 0: r = v; g = t; b = p; break;
		case 1: r = q; g = v; b = p; break;
		case 2: r = p; g = v; b = t; break;
		case 3: r = p; g = q; b = v; break;
		case 4: r = t; g = p; b = v; break;
		default: r = v; g = p; b = q; break;
		}
		return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
	}
}
