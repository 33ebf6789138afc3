// The stand-in host: one process, in memory. It holds the store, the current user, the permissions, the attachment folder and the open views.
package host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

public final class Host {

    private static Host current;

    private final Transcript out;
    private final Store store;
    private final Path attachments;
    private final List<Map<String, Object>> permissions = new ArrayList<>();
    private final Map<String, FormView> views = new LinkedHashMap<>();
    private long userId;
    private java.time.LocalDate today;
    private long lastId;
    private int pages;
    private FormView root;
    private FormView shown;
    private Object[] pendingConfirm;
    private final List<Runnable> pending = new ArrayList<>();

    private Host(PrintStream print) throws IOException {
        this.out = new Transcript(print);
        this.store = new Store(out);
        this.attachments = Files.createTempDirectory("host-attachments");
    }

    /**
     * Starts the host on a data file: {"user": id, "rows": {entity: [rows]}, "permissions": [{"user", "app",
     * "entity", "item"}], "attachments": "folder beside the data file", "today": "yyyy-MM-dd"}. The user given here wins over the file's.
     */
    @SuppressWarnings("unchecked")
    public static Host start(Path dataFile, Long user, PrintStream print) throws IOException {
        Host host = new Host(print);
        current = host;
        Map<String, Object> data = Meta.JSON.readValue(dataFile.toFile(), Map.class);
        ((Map<String, List<Object>>) data.getOrDefault("rows", Map.of())).forEach(host.store::seed);
        host.permissions.addAll((List<Map<String, Object>>) data.getOrDefault("permissions", List.of()));
        host.userId = user != null ? user : ((Number) data.getOrDefault("user", 0L)).longValue();
        host.lastId = host.store.maxId();
        host.today = data.containsKey("today") ? java.time.LocalDate.parse(data.get("today").toString()) : java.time.LocalDate.now();
        // "cache": key -> object, put as JSON text in the default distributed cache; a text "now-Nd" is the time N days before now.
        ((Map<String, Map<String, Object>>) data.getOrDefault("cache", Map.of())).forEach((key, value) -> {
            Map<String, Object> entry = new java.util.LinkedHashMap<>(value);
            entry.replaceAll((k, v) -> v instanceof String && ((String) v).matches("now-\\d+d")
                    ? System.currentTimeMillis() - Long.parseLong(((String) v).replaceAll("\\D", "")) * 86_400_000L : v);
            kd.bos.cache.CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(key,
                    com.alibaba.fastjson.JSON.toJSONString(entry));
        });
        Object folder = data.get("attachments");
        if (folder != null) {
            Path seed = dataFile.toAbsolutePath().getParent().resolve(folder.toString());
            try (Stream<Path> files = Files.walk(seed)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = host.attachments.resolve(seed.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target);
                    }
                }
            }
        }
        FormShowParameter main = new FormShowParameter();
        main.setFormId("main");
        host.root = new FormView(main, Meta.form("main"), null);
        host.views.put(main.getPageId(), host.root);
        host.shown = host.root;
        return host;
    }

    public static Host current() {
        return current;
    }

    public Transcript out() {
        return out;
    }

    public Store store() {
        return store;
    }

    public long userId() {
        return userId;
    }

    /** The day that date ranges (this week, this month...) count from: the data file's "today", else the machine's. */
    public java.time.LocalDate today() {
        return today;
    }

    public String userName() {
        DynamicObject user = store.find("bos_user", userId);
        return user == null ? String.valueOf(userId) : user.getString("name");
    }

    /** Another user signs in. */
    public void signIn(long user) {
        userId = user;
        out.say("signed in as " + userName());
    }

    public long newId() {
        return ++lastId;
    }

    public String newPageId() {
        return "page" + (++pages);
    }

    /** A reference field's id read as its row, a multi-valued one's ids as their rows; any other value as it is. */
    public Object resolve(String entity, String key, Object raw) {
        String target = Meta.entity(entity).refs.get(key);
        if (target == null || raw == null) {
            return raw;
        }
        if (raw instanceof Collection && !(raw instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection();
            for (Object id : (Collection<?>) raw) {
                Object row = resolve(entity, key, id);
                if (row instanceof DynamicObject) {
                    rows.add((DynamicObject) row);
                }
            }
            return rows;
        }
        return raw instanceof Number || raw instanceof String ? store.find(target, raw) : raw;
    }

    /** Whether the data file gives the user this permission item on the entity of the app. */
    public boolean hasPermission(long user, String app, String entity, String item) {
        return permissions.stream().anyMatch(p -> Values.compare(p.get("user"), user) == 0
                && app.equals(p.get("app")) && entity.equals(p.get("entity")) && item.equals(p.get("item")));
    }

    /** This machine's address, where the host's pages and files are served: the setting host.url. */
    public String url() {
        return System.getProperty("host.url", "http://localhost:8080/ierp");
    }

    /** The host's local file folder (the file service's files), in its working folder. */
    public Path filesFolder() {
        return attachments.resolve("files");
    }

    /** A stored file's address: the file at that path in the host's local file folder. */
    public String fileUrl(String path) {
        return attachments.resolve("files").resolve(path).toUri().toString();
    }

    /** The permission rows of the data file: {"user", "app", "entity", "item"} and, for org ranges, "orgs" (ids) or "allorgs". */
    public List<Map<String, Object>> permissions() {
        return permissions;
    }

    /** The local folder that keeps the files of one attachment control of one record of a form. */
    public Path attachmentFolder(String formId, Object pkId, String controlKey) {
        return attachments.resolve(formId).resolve(String.valueOf(pkId)).resolve(controlKey);
    }

    /**
     * Opens a form as a child of a view: from its metadata (a platform list form from its bill form's list), with its plugins;
     * it is what the user sees unless embedded. Non-scalar custom parameters reach it as the platform hands them on, through
     * JSON. Null when a plugin cancelled the open.
     */
    public FormView open(FormShowParameter parameter, FormView parent) {
        Meta.Form meta = parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null
                ? Meta.list(parameter.getFormId(), ((ListShowParameter) parameter).getBillFormId()) : Meta.form(parameter.getFormId());
        if ("bill".equals(meta.kind) && parameter instanceof BaseShowParameter && !(parameter instanceof BillShowParameter)
                && ((BaseShowParameter) parameter).getPkId() != null) {
            parameter = asBill((BaseShowParameter) parameter);
        }
        meta.params.forEach(parameter.getCustomParams()::putIfAbsent);
        Map<String, Object> given = new LinkedHashMap<>(parameter.getCustomParams());
        parameter.getCustomParams().replaceAll((k, v) -> v instanceof Map || v instanceof Collection || v instanceof Object[]
                ? JSON.parse(JSON.toJSONString(v)) : v);
        FormView view = !"list".equals(meta.kind) ? new FormView(parameter, meta, parent)
                : meta.controls.containsValue(TreeView.class.getName()) ? new TreeListView(parameter, meta, parent)
                : new ListView(parameter, meta, parent);
        views.put(parameter.getPageId(), view);
        (parent == null ? root : parent).say("opens " + view.formId() + " (" + parameter.getOpenStyle().getShowType()
                + ", " + parameter.getStatus() + ") " + Values.format(new java.util.TreeMap<>(parameter.getCustomParams())));
        FormView before = shown;
        if (parameter.getOpenStyle().getShowType() != ShowType.InContainer) {
            shown = view;
        }
        view.given(given);
        if (!view.open()) {
            views.values().remove(view);
            shown = before;
            return null;
        }
        return view;
    }

    /** A bill's record opened by its pk with a base form's parameter gets a bill's parameter, as the platform gives it: its page, pk, statuses, caption, open style, parameters and callback. */
    private static BillShowParameter asBill(BaseShowParameter base) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(base.getFormId());
        bill.setPageId(base.getPageId());
        bill.setPkId(base.getPkId());
        bill.setBillStatus(base.getBillStatus());
        bill.setStatus(base.getStatus());
        bill.setCaption(base.getCaption());
        bill.setOpenStyle(base.getOpenStyle());
        bill.setCustomParams(base.getCustomParams());
        bill.setCloseCallBack(base.getCloseCallBack());
        return bill;
    }

    /** Runs when the user's current action ends (what the platform sends back at the end of a request). */
    public void later(Runnable task) {
        pending.add(task);
    }

    /** A user action begins: each open form gets a fresh set of plugins, as the platform makes them per request. */
    public void beginAction() {
        new ArrayList<>(views.values()).forEach(FormView::renew);
    }

    /** A user action ends: what was left for its end runs. */
    public void endAction() {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    public FormView root() {
        return root;
    }

    public FormView view(String pageId) {
        return views.get(pageId);
    }

    public Collection<FormView> views() {
        return views.values();
    }

    /** The view the user has in front of them: the last form opened, or the one switched to. */
    public FormView shown() {
        return shown;
    }

    public void show(FormView view) {
        shown = view;
    }

    public void closed(FormView view) {
        views.values().remove(view);
        if (shown == view) {
            shown = view.getParentView() == null ? root : (FormView) view.getParentView();
        }
    }

    /** A confirmation waiting for the user's answer: the view and its callback id. */
    public void confirm(FormView view, String callBackId) {
        pendingConfirm = new Object[] {view, callBackId};
    }

    public Object[] takeConfirm() {
        Object[] pending = pendingConfirm;
        pendingConfirm = null;
        return pending;
    }
}
