/* Stand-in for stored-data files: a compound written as gzipped JSON, read back within the size limit. */
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class NbtIo {
    private static final Gson GSON = new Gson();

    private NbtIo() {}

    /**
     * Writes gzipped JSON rather than the game's binary tag format, so the two cannot read each
     * other's files.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        Writer w = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
        GSON.toJson(tag.values, w);
        w.flush();
        gzip.finish();
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // The quota bounds the decompressed JSON bytes rather than the tag sizes the game tallies
        // while reading.
        byte[] bytes = new GZIPInputStream(in).readNBytes((int) Math.min(Integer.MAX_VALUE, accounter.quota() + 1));
        if (bytes.length > accounter.quota()) throw new IOException("stored data larger than " + accounter.quota() + " bytes");
        JsonObject json = JsonParser.parseReader(new InputStreamReader(new java.io.ByteArrayInputStream(bytes), StandardCharsets.UTF_8)).getAsJsonObject();
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray()) tag.putStringList(e.getKey(), v.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList());
            else if (v.getAsJsonPrimitive().isNumber()) tag.putInt(e.getKey(), v.getAsInt());
            else tag.putString(e.getKey(), v.getAsString());
        }
        return tag;
    }
}
