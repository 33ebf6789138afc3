// The stand-in host's one in-memory store: rows per entity, seeded from the data file; every write is said in the transcript.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private final Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    private final Transcript out;

    Store(Transcript out) {
        this.out = out;
    }

    /**
     * Seeds an entity's rows from the data file: objects in arrays are entry rows (of the entity "ENTITY.ENTRY"), date texts become
     * dates, fields with a type (entity metadata) take it.
     */
    @SuppressWarnings("unchecked")
    void seed(String entity, List<Object> rows) {
        List<DynamicObject> table = table(entity);
        Map<String, String> types = Meta.entity(entity).types;
        for (Object row : rows) {
            DynamicObject seeded = (DynamicObject) fromJson(entity, row);
            seeded.values().replaceAll((k, v) -> Values.typed(types.get(k), v));
            table.add(seeded);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromJson(String entity, Object json) {
        if (json instanceof Map) {
            DynamicObject row = new DynamicObject(entity);
            ((Map<String, Object>) json).forEach((k, v) -> row.set(k, fromJson(entity + "." + k, v)));
            return row;
        }
        if (json instanceof List) {
            List<?> items = (List<?>) json;
            if (!items.isEmpty() && items.get(0) instanceof Map) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                items.forEach(item -> entries.add((DynamicObject) fromJson(entity, item)));
                return entries;
            }
            List<Object> list = new ArrayList<>();
            items.forEach(item -> list.add(fromJson(entity, item)));
            return list;
        }
        if (json instanceof String && ((String) json).matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return Values.parse((String) json);
        }
        return json instanceof Integer ? Long.valueOf((Integer) json) : json;
    }

    /** An entity's rows; an entity over another's rows (metadata "rows") reads and writes that one's. */
    private List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(Meta.entity(entity).name, e -> new ArrayList<>());
    }

    long maxId() {
        return tables.values().stream().flatMap(List::stream).map(DynamicObject::getPkValue)
                .filter(Number.class::isInstance).mapToLong(id -> ((Number) id).longValue()).max().orElse(0L);
    }

    /** A copy of the stored row, or null. */
    public DynamicObject find(String entity, Object id) {
        for (DynamicObject row : table(entity)) {
            if (Values.compare(row.getPkValue(), id) == 0) {
                return copy(row);
            }
        }
        return null;
    }

    /** Copies of the rows that pass every filter, in the order of "field [ASC|DESC], ...". */
    public List<DynamicObject> query(String entity, Collection<QFilter> filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (filters == null || filters.stream().filter(Objects::nonNull).allMatch(f -> f.test(row))) {
                result.add(copy(row));
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            result.sort(order);
        }
        return result;
    }

    /**
     * Inserts a row without an id (giving it one) or replaces the stored row; references are kept as ids, a multi-valued one's
     * rows as the ids they refer to (an entry's fbasedataid, else the row's own id), typed fields in their type.
     */
    public DynamicObject save(DynamicObject row) {
        return save(row, false);
    }

    /** Saves a row; an entry kept in rows of its own (metadata "ENTITY.ENTRY" with "rows") has its rows saved first, shown when changed. */
    private DynamicObject save(DynamicObject row, boolean entryRow) {
        Object id = row.getPkValue();
        if (id == null || Values.compare(id, 0L) == 0) {
            row.set("id", Host.current().newId());
        }
        Meta.Entity meta = Meta.entity(row.entityName());
        if (meta.name.equals(meta.refs.get("parent")) && find(meta.name, row.getPkValue()) == null) {
            placeInTree(meta.name, row);
        }
        DynamicObject stored = new DynamicObject(meta.name);
        row.values().forEach((k, v) -> {
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof DynamicObjectCollection && meta.refs.containsKey(k)) {
                List<Object> ids = new ArrayList<>();
                String entry = meta.name + "." + k;
                for (DynamicObject one : (DynamicObjectCollection) v) {
                    if (!Meta.entity(entry).name.equals(entry)) {
                        save(one, true);
                    }
                    Object referred = one.values().containsKey("fbasedataid") ? one.values().get("fbasedataid") : one.getPkValue();
                    ids.add(referred instanceof DynamicObject ? ((DynamicObject) referred).getPkValue() : referred);
                }
                v = ids;
            }
            stored.set(k, Values.typed(meta.types.get(k), copyValue(v)));
        });
        List<DynamicObject> table = table(meta.name);
        for (int i = 0; i < table.size(); i++) {
            DynamicObject old = table.get(i);
            if (Values.compare(old.getPkValue(), row.getPkValue()) == 0) {
                table.set(i, stored);
                StringBuilder changes = new StringBuilder();
                stored.values().forEach((k, v) -> {
                    if (!Objects.equals(Values.format(v), Values.format(old.values().get(k)))) {
                        changes.append(changes.length() > 0 ? ", " : "").append(k).append('=').append(Values.format(v));
                    }
                });
                if (!entryRow || changes.length() > 0) {
                    out.say("store: update " + meta.name + " " + row.getPkValue() + " {" + changes + "}");
                }
                return row;
            }
        }
        table.add(stored);
        StringBuilder fields = new StringBuilder();
        stored.values().forEach((k, v) -> {
            if (!"id".equals(k)) {
                fields.append(fields.length() > 0 ? ", " : "").append(k).append('=').append(Values.format(v));
            }
        });
        out.say("store: insert " + meta.name + " " + row.getPkValue() + " {" + fields + "}");
        return row;
    }

    /**
     * A new row of a tree base data (its parent of its own entity) is placed under its parent, as the platform does: one level below
     * it (level 1 without a parent), its long number the parent's long number, ".", then its own number.
     */
    private void placeInTree(String entity, DynamicObject row) {
        Object parentId = row.get("parent") instanceof DynamicObject ? ((DynamicObject) row.get("parent")).getPkValue() : row.get("parent");
        DynamicObject parent = parentId == null ? null : find(entity, parentId);
        row.set("level", parent == null ? 1 : parent.getInt("level") + 1);
        row.set("longnumber", (parent == null ? "" : parent.getString("longnumber") + ".") + row.getString("number"));
    }

    public void delete(String entity, Collection<?> ids) {
        for (Object id : ids) {
            if (table(entity).removeIf(row -> Values.compare(row.getPkValue(), id) == 0)) {
                out.say("store: delete " + Meta.entity(entity).name + " " + id);
            }
        }
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.entityName());
        row.values().forEach((k, v) -> copy.set(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            ((DynamicObjectCollection) v).forEach(entry -> entries.add(copy(entry)));
            return entries;
        }
        return v instanceof List ? new ArrayList<>((List<?>) v) : v;
    }
}
