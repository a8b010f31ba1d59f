package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.groupdevice.service.internal.bidcos.BidCosGroupDefinition;
import de.eq3.ccu.groupdevice.service.internal.bidcos.BidCosGroupDefinitionListParser;
import de.eq3.lib.groupadministration.GroupDefinition;
import de.eq3.lib.groupadministration.GroupType;
import de.eq3.lib.util.Eq3Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A group definition holder for all group definitions this bundle holds and
 * works with.
 * 
 */
public class BidCosGroupDefinitionProvider implements IBidCosGroupDefinitionProvider {
    private static Eq3Logger log = new Eq3Logger(BidCosGroupDefinitionProvider.class);
    /**
     * All possible bidcos group definitions which are provided by this bundle
     */
    private List<BidCosGroupDefinition> bidCosGroupDefinitions = new ArrayList<BidCosGroupDefinition>();

    /**
     * Creates a new group definition holder with an instance of all possible
     * BidCos devices
     * 
     * @param filePath The configured path for all group definition files
     */
    public BidCosGroupDefinitionProvider(String filePath) {
        // Registers itself in the mapper before any definitions are loaded, so lookups made during
        // construction see a partial or empty list.
        BidCosGroupDefinitionMapper.init(this);

        File file = new File(filePath);
        // initialize all possible bidcos device group definitions
        bidCosGroupDefinitions = new ArrayList<BidCosGroupDefinition>();

        if (file.exists()) {
            if (file.isDirectory()) {
                // parse for all devices in a xml file within a defined folder
                File[] files = file.listFiles();
                // listFiles returns null if the directory cannot be read, which gives no
                // definitions. Subdirectories are not searched.
                for (File foundFile : files == null ? new File[0] : files) {
                    if (foundFile.getName().endsWith(".xml")) {
                        // A file that fails to parse is logged and skipped. Definitions from the
                        // other files are still kept.
                        try {
                            BidCosGroupDefinitionListParser parser = new BidCosGroupDefinitionListParser(foundFile.getAbsolutePath());
                            for (BidCosGroupDefinition groupDefinition : parser.deserialize()) {
                                this.bidCosGroupDefinitions.add(groupDefinition);
                            }
                        } catch (Exception ex) {
                            log.error("The group definition " + foundFile.getAbsolutePath() + " could not be parsed", ex);
                        }
                    }
                }
            } else if (file.isFile()) {
                // parse all devices in a single file
                try {
                    // A single file replaces the list. If parsing fails the list stays empty.
                    this.bidCosGroupDefinitions = new BidCosGroupDefinitionListParser(file.getAbsolutePath()).deserialize();
                } catch (Exception ex) {
                    log.error("The group definition " + file.getAbsolutePath() + " could not be parsed", ex);
                }
            }
        } else {
            // A missing path is not fatal and leaves the provider with no definitions.
            log.error("The group definition file or directory " + filePath + " does not exist!");
        }
    }

    @Override
    /**
     * Returns the list of all possible group types that can be configured with
     * this provider
     */
    public List<GroupType> getAllPossibleGroupTypes() {
        // Keeps one entry per definition, so a group type defined twice appears twice.
        List<GroupType> groupTypes = new ArrayList<GroupType>();
        for (BidCosGroupDefinition groupDefinition : bidCosGroupDefinitions) {
            groupTypes.add(groupDefinition.getGroupType());
        }
        return groupTypes;
    }

    @Override
    /**
     * Returns the list of all possible group definitions that can be configured with
     * this provider
     */
    public List<GroupDefinition> getAllGroupDefinitions() {
        List<GroupDefinition> groupDefinitions = new ArrayList<GroupDefinition>();
        for (BidCosGroupDefinition bidCosGroupDef : bidCosGroupDefinitions) {
            groupDefinitions.add(bidCosGroupDef);
        }
        return groupDefinitions;
    }

    @Override
    /**
     * Returns the list of all possible BidCos group definitions that can be configured
     */
    public List<BidCosGroupDefinition> getAllBidCosGroupDefinitions() {
        // Returns the live internal list, not a copy.
        return bidCosGroupDefinitions;
    }

}
