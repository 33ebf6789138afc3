// Stand-in for the HR base platform's data helper of one entity: reads the host's in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import host.Host;
import host.Meta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** The whole row of this primary key, references read as rows; null when there is none. */
    public DynamicObject queryOne(Object pk) {
        return Host.current().store().find(entityName, pk);
    }

    /** Whether a row with this id exists. */
    public boolean isExists(Object pk) {
        return queryOne(pk) != null;
    }

    /** The whole row of this primary key, as queryOne. */
    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    /** The whole rows that pass the filters. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("id", filters);
    }

    /** The first whole row that passes the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(new QFilter[] {filter});
    }

    /** The whole rows of these primary keys (those that exist). */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(this::queryOne).filter(java.util.Objects::nonNull).toArray(DynamicObject[]::new);
    }

    /** The first whole row that passes the filters, or null. */
    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("id", filters);
    }

    /** The whole rows that pass the filters (all rows for null), references read as rows (the selected fields are not narrowed). */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Host.current().store().query(entityName, filters == null ? null : Arrays.asList(filters), null).toArray(new DynamicObject[0]);
    }

    /** The whole rows that pass the filters, in that order. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Host.current().store().query(entityName, filters == null ? null : Arrays.asList(filters), orderBy).toArray(new DynamicObject[0]);
    }

    /** The first whole row that passes the filters, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** The first whole row that passes the filter, or null. */
    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[] {filter});
    }

    /** The whole row of this primary key (the selected fields are not narrowed), as queryOne. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    /** The plain row of this primary key with the selected fields, as queryOriginalArray; null when there is none. */
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObject[] rows = queryOriginalArray(selectFields, new QFilter[] {new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    /** Plain rows with the selected fields ("a,b.c"), a dotted field under its dotted name. */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    /** Plain rows with the selected fields, in the order given ("field [ASC|DESC], ..."). */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return Host.current().store().query(entityName, Arrays.asList(filters), orderBy).stream().map(row -> {
            DynamicObject plain = new DynamicObject(entityName + "#query");
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                plain.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            return plain;
        }).toArray(DynamicObject[]::new);
    }

    /** The rows of an entity with the selected fields, in the order given, as a data set. */
    public kd.bos.algo.DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return kd.bos.servicehelper.QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBy);
    }

    /** Plain rows with the selected fields, as a collection. */
    public kd.bos.dataentity.entity.DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = new kd.bos.dataentity.entity.DynamicObjectCollection();
        rows.addAll(Arrays.asList(queryOriginalArray(selectFields, filters)));
        return rows;
    }

    /** A new row of this entity, with the values a new row starts with. */
    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    /** A new row of the entity named, with the values a new row starts with. */
    public DynamicObject generateEmptyDynamicObject(String entity) {
        DynamicObject row = new DynamicObject(entity);
        Meta.entity(entity).defaults.forEach(row::set);
        return row;
    }

    /** Inserts the row (giving it an id) or replaces the stored one; its primary key. */
    public Object saveOne(DynamicObject row) {
        return Host.current().store().save(row).getPkValue();
    }

    /** Replaces the stored row. */
    public void updateOne(DynamicObject row) {
        Host.current().store().save(row);
    }

    /** Deletes the rows that pass the filters. */
    public void deleteByFilter(QFilter[] filters) {
        Host.current().store().delete(entityName, Arrays.stream(query("id", filters)).map(DynamicObject::getPkValue).toList());
    }
}
