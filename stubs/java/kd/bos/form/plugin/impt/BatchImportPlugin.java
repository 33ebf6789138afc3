// Stand-in for the platform's import plugin base: the runner's "import FILE" on an import page reads the file's rows (JSON or CSV) and saves each as a record of the page's entity, through the hooks.
package kd.bos.form.plugin.impt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Host;
import host.Meta;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class BatchImportPlugin extends AbstractFormPlugin {

    private Path file;
    private final List<ImportBillData> rows = new ArrayList<>();

    /** The user imports a file on the import page: resolveExcel reads its rows, then beforeSave and save. */
    public final void importFile(Path file) {
        this.file = file;
        rows.clear();
        resolveExcel();
        FormView view = (FormView) getView();
        ImportLogger logger = new ImportLogger(view);
        beforeSave(rows, logger);
        List<?> results = (List<?>) save(rows, logger).getData();
        long saved = results.stream().filter(r -> Boolean.TRUE.equals(((Map<?, ?>) r).get("success"))).count();
        view.say("import " + file.getFileName() + ": " + saved + " of " + rows.size() + " rows saved");
    }

    private String entity() {
        return ((FormView) getView()).entityName();
    }

    /**
     * Reads the file's rows: a JSON array of objects, or CSV with a header line. A column "FIELD.PROP" (CSV), an object
     * {"importprop": PROP, PROP: text} (JSON), or a plain value in a reference field of the entity (looked up by number) is a
     * reference given by a property of the referred row.
     */
    protected void resolveExcel() {
        ImportEntityMapping mapping = new ImportEntityMapping();
        Map<String, String> refs = Meta.entity(entity()).refs;
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            List<Map<String, Object>> read = new ArrayList<>();
            if (file.toString().endsWith(".json")) {
                for (Object row : JSONArray.parseArray(text)) {
                    read.add((JSONObject) row);
                }
            } else {
                List<List<String>> lines = csv(text);
                for (List<String> line : lines.subList(1, lines.size())) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 0; i < line.size() && i < lines.get(0).size(); i++) {
                        if (!line.get(i).isEmpty()) {
                            row.put(lines.get(0).get(i), line.get(i));
                        }
                    }
                    read.add(row);
                }
            }
            for (Map<String, Object> row : read) {
                JSONObject data = new JSONObject();
                row.forEach((column, value) -> {
                    String field = column.contains(".") ? column.substring(0, column.indexOf('.')) : column;
                    String prop = column.contains(".") ? column.substring(column.indexOf('.') + 1)
                            : value instanceof JSONObject ? ((JSONObject) value).getString("importprop")
                            : refs.containsKey(field) ? "number" : null;
                    if (prop != null && !(value instanceof JSONObject)) {
                        JSONObject ref = new JSONObject();
                        ref.put("importprop", prop);
                        ref.put(prop, String.valueOf(value));
                        value = ref;
                    } else if (value instanceof String && !file.toString().endsWith(".json")) {
                        value = Values.parse((String) value);
                    }
                    data.put(field, value);
                    mapping.getCols().put(field, new ImportEntityMapping.ColInfo(prop));
                });
                rows.add(new ImportBillData(data, mapping));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The cells of each line of a CSV text; a quoted cell may hold commas and doubled quotes. */
    private static List<List<String>> csv(String text) {
        List<List<String>> lines = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            if (line.isBlank()) {
                continue;
            }
            List<String> cells = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    cells.add(cell.toString().trim());
                    cell.setLength(0);
                } else {
                    cell.append(c);
                }
            }
            cells.add(cell.toString().trim());
            lines.add(cells);
        }
        return lines;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /**
     * Saves each row as a new record of the page's entity: the values of the entity's fields (metadata), a reference as the id of
     * the referred row whose property has the text given (texts separated by commas: a multi-valued reference, the ids of each;
     * another field given so keeps the text). A row whose referred row is not found is refused and logged. The
     * result's data: one map a row, in order, {"success": true, "id": ID} or {"success": false, "message": WHY}.
     */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        Meta.Entity meta = Meta.entity(entity());
        List<String> fields = meta.fieldNames();
        List<Map<String, Object>> results = new ArrayList<>();
        for (int index = 0; index < rowdatas.size(); index++) {
            DynamicObject row = new DynamicObject(entity());
            meta.defaults.forEach(row::set);
            String refused = null;
            for (Map.Entry<String, Object> value : rowdatas.get(index).getData().entrySet()) {
                if (!fields.contains(value.getKey()) || refused != null) {
                    continue;
                }
                Object stored = value.getValue();
                if (stored instanceof JSONObject) {
                    JSONObject ref = (JSONObject) stored;
                    String prop = ref.getString("importprop");
                    stored = ref.get(prop);
                    if (meta.refs.containsKey(value.getKey())) {
                        // Texts separated by commas give a multi-valued reference: the ids of the rows of each.
                        List<Object> ids = new ArrayList<>();
                        for (String text : String.valueOf(stored).split(",")) {
                            List<DynamicObject> found = Host.current().store().query(meta.refs.get(value.getKey()),
                                    List.of(new QFilter(prop, "=", text)), null);
                            refused = found.isEmpty() ? value.getKey() + " " + text + " not found" : refused;
                            ids.add(found.isEmpty() ? null : found.get(0).getPkValue());
                        }
                        stored = ids.size() == 1 ? ids.get(0) : ids;
                    }
                }
                row.set(value.getKey(), stored);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("success", refused == null);
            if (refused == null) {
                result.put("id", Host.current().store().save(row).getPkValue());
            } else {
                result.put("message", refused);
                logger.log(index + 1, refused);
            }
            results.add(result);
        }
        return new ApiResult(new ArrayList<>(results));
    }

    /** The data a template of the import comes with: the host's import pages have no templates. */
    public Map<String, List<String>> getTemplatePreInsData(Long templateId) {
        return new HashMap<>();
    }
}
