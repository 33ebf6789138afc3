// Stand-in for the platform's data set: rows of named values, in memory, with the joins the code asks for.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Values;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<Map<String, Object>> rows;
    /** How many rows reading the data set as an iterator has taken. */
    private int read;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /**
     * Every call starts a new pass over all the rows. The platform's data set can be read only
     * once, which is why it has copy().
     */
    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    /** Read as an iterator, each row is taken once. */
    @Override
    public boolean hasNext() {
        return read < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(read++));
    }

    /** A data set of the same rows, read from its own start. */
    public DataSet copy() {
        return new DataSet(rows);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    @Override
    public void close() {
    }

    /** A join being built: on which fields, then which fields of each side, then finish. */
    public static class JoinDataSet {

        private final DataSet left;
        private final DataSet right;
        private final JoinType type;
        private String leftField;
        private String rightField;
        private String[] leftFields;
        private String[] rightFields;

        JoinDataSet(DataSet left, DataSet right, JoinType type) {
            this.left = left;
            this.right = right;
            this.type = type;
        }

        public JoinDataSet on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        /** Each left row with each right row whose field equals its own (a left join keeps a left row without one). */
        public DataSet finish() {
            List<Map<String, Object>> joined = new ArrayList<>();
            for (Map<String, Object> l : left.rows) {
                boolean matched = false;
                for (Map<String, Object> r : right.rows) {
                    if (l.get(leftField) != null && Values.compare(l.get(leftField), r.get(rightField)) == 0) {
                        joined.add(row(l, r));
                        matched = true;
                    }
                }
                if (!matched && type == JoinType.LEFT) {
                    joined.add(row(l, Map.of()));
                }
            }
            return new DataSet(joined);
        }

        private Map<String, Object> row(Map<String, Object> l, Map<String, Object> r) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : leftFields) {
                row.put(field, l.get(field));
            }
            for (String field : rightFields) {
                row.put(field, r.get(field));
            }
            return row;
        }
    }
}
