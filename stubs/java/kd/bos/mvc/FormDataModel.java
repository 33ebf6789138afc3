// Stand-in for the platform's form data model: one data row of the form's entity (its entries as row lists in it), new or loaded from the host's store.
package kd.bos.mvc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import host.Host;
import host.Meta;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.mvc.form.FormView;

public class FormDataModel extends AbstractFormDataModel {

    private final FormView view;
    private final String entityName;
    private DynamicObject data;
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean dataChanged;
    private boolean creating;
    private boolean initializing;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(FormView view, String entityName) {
        this.view = view;
        this.entityName = entityName;
        createNewData();
    }

    /**
     * A new row, with the entity's default values (a date field's "today": the host's today; "now": the time it is made); its id is
     * 0 until it is saved, as the platform's.
     */
    public void createNewData() {
        data = new DynamicObject(entityName);
        data.set("id", 0L);
        Meta.Entity entity = Meta.entity(entityName);
        entity.defaults.forEach((key, value) -> data.set(key, !"date".equals(entity.types.get(key)) ? value
                : "today".equals(value) ? java.sql.Timestamp.valueOf(Host.current().today().atStartOfDay())
                : "now".equals(value) ? new java.sql.Timestamp(System.currentTimeMillis()) : value));
        // An entry's default, a list of rows' values, gives the entry's first rows (as a new bill's entry starts with a row).
        entity.defaults.forEach((key, value) -> {
            if (value instanceof List && ((List<?>) value).stream().allMatch(row -> row instanceof Map)) {
                data.set(key, new DynamicObjectCollection());
                for (Object values : (List<?>) value) {
                    int row = batchCreateNewEntryRow(key, 1)[0];
                    ((Map<?, ?>) values).forEach((k, v) -> entry(key).get(row).set((String) k, v));
                }
            }
        });
    }

    /** The model holds this row as its data (a plugin's own new data). */
    public void setDataEntity(DynamicObject row) {
        data = row;
    }

    /** The stored row of this primary key; false when there is none. */
    public boolean load(Object pkId) {
        DynamicObject row = Host.current().store().find(entityName, pkId);
        if (row != null) {
            data = row;
        }
        return row != null;
    }

    @Override
    public boolean isDataLoaded() {
        return !creating;
    }

    /** While new data is created, values set fire no propertyChanged. */
    public void creating(boolean creating) {
        this.creating = creating;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    /** A field's value; an empty text field reads "", an unset boolean field false, an unset multi-valued reference no rows. */
    @Override
    public Object getValue(String key) {
        // A field of an entry (its metadata names it, the form's entity does not) is read from the entry's focused row.
        String entryKey = Meta.entity(entityName).fieldNames().contains(key) ? null : namedEntryOf(key);
        if (entryKey != null) {
            int row = getEntryCurrentRowIndex(entryKey);
            return row < entry(entryKey).size() ? entry(entryKey).get(row).get(key) : null;
        }
        Object value = data.get(key);
        // A multi-valued reference never set (its control a MulBasedataEdit) reads as no rows, as on the platform.
        if (value == null && view.meta().controls.containsKey(key) && view.getControl(key) instanceof MulBasedataEdit) {
            return data.getDynamicObjectCollection(key);
        }
        String type = Meta.entity(entityName).types.get(key);
        if (value == null && "boolean".equals(type)) {
            return Boolean.FALSE;
        }
        return value == null && ("text".equals(type) || "combo".equals(type)) ? "" : value;
    }

    /**
     * Sets a field's value in its field's type (a multi-valued reference: ids as an array); a real change fires propertyChanged
     * with the old and new values.
     */
    @Override
    public void setValue(String key, Object value) {
        // A field of an entry (its metadata "ENTITY.ENTRY" names it, the form's entity does not) is set in the entry's focused row.
        String entryKey = Meta.entity(entityName).fieldNames().contains(key) ? null : namedEntryOf(key);
        int row = entryKey == null ? 0 : getEntryCurrentRowIndex(entryKey);
        DynamicObject holder = entryKey == null ? data : entry(entryKey).get(row);
        String holderEntity = entryKey == null ? entityName : entityName + "." + entryKey;
        value = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
        Object newValue = Values.typed(Meta.entity(holderEntity).types.get(key), value);
        Object oldValue = holder.get(key);
        if (holder.values().containsKey(key) && Objects.equals(Values.format(oldValue), Values.format(newValue))) {
            return;
        }
        // The plugins hear of the change before the model makes it (not while new data is made, nor for the primary key).
        if (!creating && !initializing && !"id".equals(key)) {
            PropertyChangedArgs before = new PropertyChangedArgs(key, Meta.entity(entityName).names.getOrDefault(key, key), oldValue,
                    newValue, row);
            view.fire(p -> p.beforePropertyChanged(before));
        }
        holder.set(key, newValue);
        changed.add(key);
        dataChanged = true;
        view.say("set " + (entryKey == null ? "" : entryKey + "[" + row + "].") + key + " = " + Values.format(newValue));
        // The primary key is not a field: setting it fires no propertyChanged.
        if (!creating && !initializing && !"id".equals(key)) {
            PropertyChangedArgs args = new PropertyChangedArgs(key, Meta.entity(entityName).names.getOrDefault(key, key), oldValue,
                    holder.get(key), row);
            view.fire(p -> p.propertyChanged(args));
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(entityName);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged) {
            changed.clear();
        }
    }

    /** The value set in this field no longer counts as a change of the data. */
    public void notChanged(String key) {
        if (changed.remove(key) && changed.isEmpty()) {
            dataChanged = false;
        }
    }

    /** The fields whose change the data row no longer counts (DataEntityState) are no longer changes of the data. */
    @Override
    public void updateCache() {
        List<String> fields = Meta.entity(entityName).fieldNames();
        data.getDataEntityState().unchanged().forEach(ordinal -> notChanged(fields.get(ordinal)));
    }

    @Override
    public String getChangeDesc() {
        // The platform's change description names the changed fields as the form shows them (entity "names"), not by key.
        return changed.stream().map(key -> Meta.entity(entityName).names.getOrDefault(key, key)).collect(Collectors.joining("，"));
    }

    /** An entry's rows, kept in the data row under the entry's key; a sub-entry's in the focused row of its entry. */
    private DynamicObjectCollection entry(String entryKey) {
        String parent = Meta.entity(entityName).subentries.get(entryKey);
        DynamicObject holder = parent == null ? data : entry(parent).get(getEntryCurrentRowIndex(parent));
        Object rows = holder.values().get(entryKey);
        if (!(rows instanceof DynamicObjectCollection)) {
            rows = new DynamicObjectCollection();
            holder.set(entryKey, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        entry(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        entry(entryKey).remove(rowIndex);
        view.say("entry " + entryKey + "[" + rowIndex + "] deleted");
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = entry(entryKey);
        int[] created = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            created[i] = rows.size();
            rows.add(new DynamicObject(entityName + "." + entryKey));
        }
        return created;
    }

    /** Creates an entry's rows from the values of a batch. */
    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        for (Map<String, Object> values : valueSetter.rows()) {
            int row = batchCreateNewEntryRow(entryKey, 1)[0];
            values.forEach((k, v) -> entry(entryKey).get(row).set(k, v));
            view.say("entry " + entryKey + "[" + row + "] " + Values.format(values.values()));
        }
    }

    @Override
    public void clearNoDataRow() {
        data.values().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(rows -> ((DynamicObjectCollection) rows).removeIf(r -> r.values().values().stream().allMatch(Objects::isNull)));
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        // An entry without that row (an empty one) gives null, as on the platform.
        return rowIndex < 0 || rowIndex >= entry(entryKey).size() ? null : entry(entryKey).get(rowIndex);
    }

    /** Sets a field of a row of the entry that holds it. */
    @Override
    public Object getValue(String key, int rowIndex) {
        return entry(entryOf(key)).get(rowIndex).get(key);
    }

    /** Sets a field of a row of the entry that holds it, in its field's type as setValue(key, value) does. */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entryKey = entryOf(key);
        value = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
        value = Values.typed(Meta.entity(entityName + "." + entryKey).types.get(key), value);
        entry(entryKey).get(rowIndex).set(key, value);
        view.say("set " + entryKey + "[" + rowIndex + "]." + key + " = " + Values.format(value));
    }

    /** The entry (or sub-entry) whose metadata names a field; null when none does. */
    private String namedEntryOf(String key) {
        List<String> entries = data.values().entrySet().stream().filter(e -> e.getValue() instanceof DynamicObjectCollection)
                .map(Map.Entry::getKey).collect(Collectors.toList());
        entries.addAll(Meta.entity(entityName).subentries.keySet());
        return entries.stream().filter(e -> !Meta.entity(entityName).refs.containsKey(e))
                .filter(e -> Meta.entity(entityName + "." + e).fieldNames().contains(key)).findFirst().orElse(null);
    }

    /**
     * The entry of the data that holds a field: the one whose entity metadata ("ENTITY.ENTRY") names it, else the data's one
     * entry; null when the data has no entry.
     */
    public String entryOf(String key) {
        List<String> entries = data.values().entrySet().stream().filter(e -> e.getValue() instanceof DynamicObjectCollection)
                .map(Map.Entry::getKey).collect(Collectors.toList());
        entries.addAll(Meta.entity(entityName).subentries.keySet());
        if (entries.isEmpty()) {
            return null;
        }
        List<String> holding = entries.stream().filter(e -> Meta.entity(entityName + "." + e).fieldNames().contains(key))
                .collect(Collectors.toList());
        if (holding.size() == 1) {
            return holding.get(0);
        }
        if (entries.size() != 1) {
            throw new IllegalStateException("which entry of " + entityName + " holds " + key + ": " + entries);
        }
        return entries.get(0);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return entry(entryKey).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entry(entryKey);
    }

    /** A field of the form's data, with its display name; null when the form's entity has no such field. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        Meta.Entity entity = Meta.entity(entityName);
        return entity.fieldNames().contains(key) || entity.names.containsKey(key) ? getDataEntityType().getProperty(key) : null;
    }

    /** The entry row in focus: the first until the user focuses another. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** The user focuses a row of an entry, as by clicking a control in that card row. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }
}
