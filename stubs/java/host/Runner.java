// The start: opens one form as a user would, then drives it with commands, one per line, and prints the transcript.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

/**
 * java host.Runner --data FILE (--form FORMID | --list BILLFORMID) [--user ID] [--param KEY=VALUE]... [--pk ID] [--status ADDNEW|EDIT|VIEW] [--script FILE]
 * <p>Commands (from the script, else standard input):
 * set FIELD VALUE · click CONTROL · item KEY · op OPERATIONKEY · select PK[,PK...] · dblclick PK · link FIELD ROW ·
 * pick PK[,PK...] · return VALUE · event KEY NAME [ARGS] · tab TAB PAGE · row ENTRY N · filter FIELD VALUE[,VALUE...] ·
 * f7 FIELD · detail FIELD · search CONTROL TEXT · answer Yes|No|Cancel · upload CONTROL FILE... · tips LABEL FORMID · import FILE · view FORMID|PAGEID · parent · close · show ·
 * open FORMID [KEY=VALUE...] · list BILLFORMID [KEY=VALUE...] · bill FORMID PK [KEY=VALUE...] · user ID · node ID · menu NODEID · # comment
 */
public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new LinkedHashMap<>();
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--param".equals(args[i])) {
                params.putAll(params(new String[] {"", "", args[i + 1]}));
            } else {
                options.put(args[i].substring(2), args[i + 1]);
            }
        }
        if (!options.containsKey("data") || !options.containsKey("form") && !options.containsKey("list")) {
            System.err.println("usage: --data FILE (--form FORMID | --list BILLFORMID) [--user ID] [--param KEY=VALUE]... [--pk ID] [--status ADDNEW|EDIT|VIEW] [--script FILE]");
            System.exit(2);
        }
        Host host = Host.start(Paths.get(options.get("data")), options.containsKey("user") ? Long.valueOf(options.get("user")) : null, System.out);
        if (options.containsKey("list")) {
            openList(host, options.get("list"), params);
        } else {
            open(host, options.get("form"), params, options.containsKey("pk") ? value(options.get("pk")) : null,
                    OperationStatus.valueOf(options.getOrDefault("status", options.containsKey("pk") ? "EDIT" : "ADDNEW")));
        }
        try (BufferedReader in = options.containsKey("script")
                ? Files.newBufferedReader(Path.of(options.get("script")), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                run(host, line);
            }
        }
    }

    /**
     * Opens a form from the one in front (at the start, the host's main page), as a user opens it from a menu or a button; a list
     * form opens as a list of its bill form, a bill form or a record (by primary key) with its bill status.
     */
    public static FormView open(Host host, String formId, Map<String, Object> params, Object pkId, OperationStatus status) {
        Meta.Form meta = Meta.form(formId);
        FormShowParameter parameter = "list".equals(meta.kind) ? new ListShowParameter()
                : pkId == null && !"bill".equals(meta.kind) ? new FormShowParameter() : new BillShowParameter();
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setBillFormId(meta.billForm);
        }
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pkId);
            ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.valueOf(status.name()));
        }
        parameter.setFormId(formId);
        parameter.setCustomParams(new LinkedHashMap<>(params));
        parameter.setStatus(status);
        FormView view = host.open(parameter, host.shown());
        host.endAction();
        return view;
    }

    /** Opens the platform's list form (bos_list) of a bill form from the one in front, as a user opens it from a menu. */
    public static FormView openList(Host host, String billFormId, Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setCustomParams(new LinkedHashMap<>(params));
        FormView view = host.open(parameter, host.shown());
        host.endAction();
        return view;
    }

    /** One command on the form in front of the user: one user action, with a fresh set of plugins. */
    public static void run(Host host, String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        host.out().say("> " + line.trim());
        host.beginAction();
        command(host, line, words);
        host.endAction();
    }

    private static void command(Host host, String line, String[] words) {
        FormView view = host.shown();
        switch (words[0]) {
            case "set":
                view.getModel().setValue(words[1], value(line.trim().split("\\s+", 3)[2]));
                break;
            case "click":
                Control control = view.getControl(words[1]);
                control.click();
                break;
            case "item":
                view.itemClick(words[1]);
                break;
            case "op":
                view.invokeOperation(words[1]);
                break;
            case "node":
                if (view instanceof TreeListView) {
                    ((TreeListView) view).clickNode(words[1]);
                } else {
                    // a form's tree: the first TreeView control of the form
                    view.meta().controls.entrySet().stream().filter(e -> kd.bos.form.control.TreeView.class.getName().equals(e.getValue()))
                            .findFirst().ifPresent(e -> view.treeNodeClick(e.getKey(), words[1]));
                }
                break;
            case "menu":
                view.meta().controls.entrySet().stream().filter(e -> kd.bos.form.control.TreeMenu.class.getName().equals(e.getValue()))
                        .findFirst().ifPresent(e -> ((kd.bos.form.control.TreeMenu) view.getControl(e.getKey())).clickNode(words[1]));
                break;
            case "select":
                if (!(view instanceof ListView)) {
                    // select ENTRY 0,2 : ticks these rows of a form's entry grid ("-" for none)
                    ((kd.bos.form.control.EntryGrid) view.getControl(words[1])).selectRows(words[2].equals("-") ? new int[0]
                            : Arrays.stream(words[2].split(",")).mapToInt(Integer::parseInt).toArray(), 0);
                    break;
                }
                ((ListView) view).select(Arrays.stream(words[1].split(",")).map(Runner::value).toArray());
                break;
            case "dblclick":
                ((ListView) view).doubleClick(value(words[1]));
                break;
            case "link":
                if (view instanceof ListView) {
                    ((ListView) view).link(words[1], value(words[2]));
                } else {
                    view.link(words[1], Integer.parseInt(words[2]));
                }
                break;
            case "pick":
                ((ListView) view).pick(Arrays.stream(words[1].split(",")).map(Runner::value).toArray());
                break;
            case "return":
                view.returnDataToParent(value(line.trim().split("\\s+", 2)[1]));
                view.close();
                break;
            case "event":
                view.customEvent(words[1], words[2], words.length > 3 ? line.trim().split("\\s+", 4)[3] : null);
                break;
            case "tips":
                ((kd.bos.form.control.Label) view.getControl(words[1])).showTips(words[2]);
                break;
            case "tab":
                ((Tab) view.getControl(words[1])).select(words[2]);
                break;
            case "delrow":
                view.deleteRow(words[1], Integer.parseInt(words[2]));
                break;
            case "row":
                view.rowClick(words[1], Integer.parseInt(words[2]));
                break;
            case "open":
                open(host, words[1], params(words), null, OperationStatus.ADDNEW);
                break;
            case "list":
                openList(host, words[1], params(words));
                break;
            case "bill":
                open(host, words[1], params(Arrays.copyOfRange(words, 1, words.length)), value(words[2]), OperationStatus.EDIT);
                break;
            case "user":
                host.signIn(Long.parseLong(words[1]));
                break;
            case "filter":
                ((FilterContainer) view.getControl("filtercontainerap")).search(words[1],
                        words.length > 2 ? Arrays.asList((Object[]) words[2].split(",")) : List.of());
                break;
            case "f7":
                if (view.getControl(words[1]) instanceof BasedataEdit) {
                    ((BasedataEdit) view.getControl(words[1])).f7();
                } else {
                    ((FilterContainer) view.getControl("filtercontainerap")).f7(words[1]);
                }
                break;
            case "detail":
                ((kd.bos.form.field.BasedataEdit) view.getControl(words[1])).viewDetail();
                break;
            case "search":
                ((kd.bos.form.control.Search) view.getControl(words[1])).search(line.trim().split("\\s+", 3)[2]);
                break;
            case "answer":
                Object[] pending = host.takeConfirm();
                ((FormView) pending[0]).answer((String) pending[1], MessageBoxResult.valueOf(words[1]));
                break;
            case "import":
                List<BatchImportPlugin> importers = new ArrayList<>();
                view.fire(p -> {
                    if (p instanceof BatchImportPlugin) {
                        importers.add((BatchImportPlugin) p);
                    }
                });
                if (importers.isEmpty()) {
                    importers.add(new BatchImportPlugin());
                    importers.get(0).setView(view);
                }
                importers.get(0).importFile(Paths.get(words[1]));
                break;
            case "upload":
                List<Map<String, Object>> files = new ArrayList<>();
                for (String file : Arrays.copyOfRange(words, 2, words.length)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("name", Paths.get(file).getFileName().toString());
                    info.put("url", Paths.get(file).toAbsolutePath().toString());
                    files.add(info);
                }
                if (view.getControl(words[1]) instanceof Image) {
                    ((Image) view.getControl(words[1])).upload(files);
                } else if (view.getControl(words[1]) instanceof kd.bos.form.control.Label) {
                    // A drop area keeps the files on the file service: a copy in the host's file folder.
                    for (Map<String, Object> info : files) {
                        Path stored = host.filesFolder().resolve("upload").resolve((String) info.get("name"));
                        try {
                            Files.createDirectories(stored.getParent());
                            Files.copy(Paths.get((String) info.get("url")), stored, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        } catch (java.io.IOException e) {
                            throw new java.io.UncheckedIOException(e);
                        }
                        info.put("url", stored.toString());
                    }
                    ((kd.bos.form.control.Label) view.getControl(words[1])).upload(files);
                } else {
                    ((AttachmentPanel) view.getControl(words[1])).upload(files);
                }
                break;
            case "view":
                host.views().stream().filter(v -> words[1].equals(v.formId()) || words[1].equals(v.getPageId()))
                        .reduce((first, last) -> last).ifPresent(host::show);
                break;
            case "parent":
                host.show((FormView) view.getParentView());
                break;
            case "close":
                view.close();
                break;
            case "show":
                if (view instanceof ListView) {
                    ((ListView) view).refresh();
                } else {
                    view.show();
                }
                break;
            default:
                host.out().say("unknown command " + words[0]);
        }
    }

    /** The KEY=VALUE parameters after a command's first two words. */
    private static Map<String, Object> params(String[] words) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String pair : Arrays.copyOfRange(words, 2, words.length)) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], value(keyValue[1]));
        }
        return params;
    }

    /**
     * A parameter or field value: JSON arrays, objects, quoted texts and whole numbers as the platform reads JSON (a whole
     * number within int as Integer, a larger one as Long), else as Values reads text.
     */
    private static Object value(String text) {
        if (text.startsWith("[") || text.startsWith("{") || text.startsWith("\"") || text.matches("-?\\d{1,18}")) {
            return JSON.parse(text);
        }
        return Values.parse(text);
    }
}
