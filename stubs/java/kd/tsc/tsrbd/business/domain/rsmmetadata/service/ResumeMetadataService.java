// Stand-in for the base-data application's resume metadata: the entry entities of a resume entity (its "entries" in the entity metadata).
package kd.tsc.tsrbd.business.domain.rsmmetadata.service;

import java.util.List;

import host.Meta;

public class ResumeMetadataService {

    /** The entry entities of the resume entity, of the scene given (the host keeps one list for every scene). */
    public static List<String> getAllEntry(String entityName, String scene) {
        return Meta.entity(entityName).entries;
    }
}
