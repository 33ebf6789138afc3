// Stand-in for the base-service application's resume business object: a resume row, its delivery and its entries by entity, kept whole in the page cache (Java-serialized).
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds resume and delivery rows, entry rows by entity, attachment maps and a talent id;
 * getEntryIR stores an empty list for an unseen entity, and setEntry copies its list, null
 * becoming empty.
 */
public class AppResumeBo implements Serializable {

    private DynamicObject rsm;
    private DynamicObject delivery;
    private final Map<String, List<DynamicObject>> entries = new LinkedHashMap<>();
    private List<Map<String, Object>> attachmentData = new ArrayList<>();
    private Long talentId;

    public AppResumeBo(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public AppResumeBo(DynamicObject rsm, DynamicObject delivery) {
        this.rsm = rsm;
        this.delivery = delivery;
    }

    public DynamicObject getRsm() {
        return rsm;
    }

    public void setRsm(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }

    /** The rows of one entry entity (never null). */
    public List<DynamicObject> getEntryIR(String entity) {
        return entries.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public void setEntry(String entity, List<DynamicObject> rows) {
        entries.put(entity, rows == null ? new ArrayList<>() : new ArrayList<>(rows));
    }

    /** The entry entities held. */
    public Map<String, List<DynamicObject>> getEntries() {
        return entries;
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    public void setAttachmentData(List<Map<String, Object>> attachmentData) {
        this.attachmentData = attachmentData;
    }

    public Long getTalentId() {
        return talentId;
    }

    public void setTalentId(Long talentId) {
        this.talentId = talentId;
    }
}
