package de.eq3.lib.groupadministration;

import java.io.IOException;
import java.util.List;

/**
 * Where the groups are kept between runs.
 */
public interface IGroupPersistanceProvider {

    List<PersistentGroup> load() throws IOException;

    /**
     * In the file implementation, save replaces everything stored, so pass the complete list.
     */
    void save(List<PersistentGroup> groups) throws IOException;
}
