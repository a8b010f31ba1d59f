/*
 * Stores and reads back the whole list of groups as one JSON array in a single UTF-8 file, using
 * Gson to map each PersistentGroup by its fields. save writes a PersistentGroup array and load
 * reads that same array type, so a saved list loads again in the same order.
 */
package de.eq3.lib.groupadministration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Keeps the groups in a JSON file.
 */
public class GroupPersistanceProviderFileSystem implements IGroupPersistanceProvider {

    private final Gson gson = new Gson();
    private final File file;

    public GroupPersistanceProviderFileSystem(String filePath) {
        this.file = new File(filePath);
    }

    /**
     * The stored groups; none while the file does not exist.
     */
    @Override
    public List<PersistentGroup> load() throws IOException {
        // On a first run there is no file yet. The empty list can be modified, so a caller can add
        // groups and save without a special case.
        if (!file.exists()) {
            return new ArrayList<PersistentGroup>();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            PersistentGroup[] groups = gson.fromJson(reader, PersistentGroup[].class);
            // Gson yields null for an empty file. The ArrayList copy is needed because the list
            // from Arrays.asList has a fixed size.
            return groups == null ? new ArrayList<PersistentGroup>() : new ArrayList<PersistentGroup>(Arrays.asList(groups));
        } catch (JsonParseException e) {
            // Malformed JSON is turned into an IOException, so callers handle a single exception
            // type for unreadable and for invalid files.
            throw new IOException("Cannot read the groups file " + file, e);
        }
    }

    @Override
    public void save(List<PersistentGroup> groups) throws IOException {
        // FileOutputStream truncates the file, so each save replaces the previous content with the
        // full list.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(groups.toArray(new PersistentGroup[groups.size()]), writer);
        }
    }
}
