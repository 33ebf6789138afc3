// Stand-in for the platform's form view: a page of the host with its plugins, model, controls, page cache and operations.
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import host.Host;
import host.Meta;
import host.Values;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;

public class FormView extends BaseView {

    protected final Host host = Host.current();
    protected final FormShowParameter showParameter;
    protected Meta.Form meta;
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    /** The controls the plugins of this request made (onGetControl): the next request's plugins make them again. */
    private final Set<String> madeByPlugins = new HashSet<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    protected final FormDataModel model;
    private Object returnData;
    private Consumer<Object> onReturn;
    private boolean closed;
    /** Whether updateView is binding the data again. */
    private boolean rebinding;
    /** The status the user last saw the form in. */
    private OperationStatus shownStatus;
    /** The custom parameters as the opener gave them, before they went through JSON. */
    private Map<String, Object> given;
    /** The operation being executed (on a list, the rows it works on). */
    protected FormOperate operation;

    public FormView(FormShowParameter showParameter, Meta.Form meta, FormView parent) {
        this.showParameter = showParameter;
        this.meta = meta;
        this.parent = parent;
        if (parent != null) {
            showParameter.setParentPageId(parent.getPageId());
        }
        this.model = new FormDataModel(this, entityName());
        this.shownStatus = showParameter.getStatus();
        meta.hidden.forEach(key -> visible.put(key, false));
        meta.disabled.forEach(key -> enabled.put(key, false));
        newPlugins();
    }

    private void newPlugins() {
        plugins.clear();
        for (String plugin : meta.plugins) {
            try {
                AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
                instance.setView(this);
                plugins.add(instance);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + plugin + " of " + meta.id, e);
            }
        }
    }

    /** A new user action: as the platform does per request, a fresh set of plugins, which register their listeners again. */
    public void renew() {
        newPlugins();
        controls.keySet().removeAll(madeByPlugins);
        madeByPlugins.clear();
        controls.values().forEach(Control::clearListeners);
        EventObject evt = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(evt));
    }

    /** Runs the open events: preOpenForm (which may cancel the open: false), listeners, the data (loaded by primary key, or new), binding. */
    public boolean open() {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(showParameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            say("open cancelled" + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            return false;
        }
        if (showParameter.getCaption() != null) {
            say("caption " + showParameter.getCaption());
        }
        loadCustomControlMetas();
        EventObject evt = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(evt));
        Object pkId = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        load(pkId);
        bind();
        return true;
    }

    /** The opener's custom parameters as given (loadCustomControlMetas reads them so, in the opener's request). */
    public void given(Map<String, Object> given) {
        this.given = given;
    }

    /** loadCustomControlMetas, with the show parameter as the opener gave it; the user sees the labels a control gets. */
    private void loadCustomControlMetas() {
        FormShowParameter asGiven = new FormShowParameter();
        asGiven.setFormId(showParameter.getFormId());
        asGiven.setPageId(getPageId());
        asGiven.setCustomParams(given == null ? showParameter.getCustomParams() : given);
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(asGiven);
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> item : metas.getItems()) {
            List<Object> names = new ArrayList<>();
            names(item.get("items"), names);
            if (!names.isEmpty()) {
                say("control " + item.get("id") + " shows " + Values.format(names));
            }
        }
    }

    /** The texts ("name") of controls' metadata, in their order. */
    private static void names(Object metadata, List<Object> names) {
        if (metadata instanceof Map) {
            Object name = ((Map<?, ?>) metadata).get("name");
            if (name != null) {
                names.add(name);
            }
            names(((Map<?, ?>) metadata).get("items"), names);
        } else if (metadata instanceof java.util.Collection) {
            ((java.util.Collection<?>) metadata).forEach(one -> names(one, names));
        }
    }

    /** The stored data of this primary key, then afterLoadData; new data where there is none. */
    private void load(Object pkId) {
        if (pkId != null && model.load(pkId)) {
            EventObject evt = new EventObject(this);
            fire(p -> p.afterLoadData(evt));
        } else {
            createNewData();
        }
    }

    private void createNewData() {
        model.createNewData();
        // A record made new from a tree list starts under the node in focus (StandardTreeListPlugin hands it).
        Object treeNode = showParameter.getCustomParam("treenodeid");
        if (treeNode != null && Meta.entity(entityName()).refs.containsKey("parent")) {
            model.getDataEntity().set("parent", Long.valueOf(String.valueOf(treeNode)));
        }
        kd.bos.entity.datamodel.events.BizDataEventArgs bizData = new kd.bos.entity.datamodel.events.BizDataEventArgs(this);
        fire(p -> p.createNewData(bizData));
        if (bizData.getDataEntity() != null) {
            model.setDataEntity(bizData.getDataEntity());
        }
        EventObject evt = new EventObject(this);
        model.creating(true);
        fire(p -> p.afterCreateNewData(evt));
        model.creating(false);
    }

    /** Binds the data to the form, shown in the status the form is now in. */
    private void bind() {
        if (showParameter.getStatus() != shownStatus) {
            shownStatus = showParameter.getStatus();
            say("status " + shownStatus);
        }
        beforeBind();
        EventObject evt = new EventObject(this);
        fire(p -> p.beforeBindData(evt));
        bindData();
        fire(p -> p.afterBindData(evt));
        model.setDataChanged(false);
    }

    /** The entity of the form's data: its metadata's, or, for a form without, the form id. */
    public String entityName() {
        return meta.entity == null ? meta.id : meta.entity;
    }

    public Meta.Form meta() {
        return meta;
    }

    public Host host() {
        return host;
    }

    protected void bindData() {
    }

    /** What the view makes before its plugins bind the data (a tree list: its tree). */
    protected void beforeBind() {
    }

    /** Sends one event to each plugin of the form, in their order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    /** A line of the transcript, headed by this form's id. */
    public void say(String what) {
        host.out().say("[" + formId() + "] " + what);
    }

    /** The form's id; for a platform list form, the bill form it lists. */
    public String formId() {
        return meta.id;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public Map<String, String> getAll() {
                return new HashMap<>(cache);
            }
        };
    }

    /**
     * The control of this key, made once: by a plugin (onGetControl), else as the form's metadata names it; null where
     * neither makes one.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control != null) {
            return (T) control;
        }
        OnGetControlArgs args = new OnGetControlArgs(this, key);
        fire(p -> p.onGetControl(args));
        if (args.getControl() != null) {
            control = args.getControl();
            madeByPlugins.add(key);
        } else {
            String type = meta.controls.get(key);
            if (type == null) {
                return null;
            }
            try {
                control = (Control) Class.forName(type).getDeclaredConstructor().newInstance();
                control.bind(key, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("control " + key + " of " + meta.id, e);
            }
        }
        controls.put(key, control);
        return (T) control;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return host.view(pageId);
    }

    @Override
    public IFormView getMainView() {
        return host.root();
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        host.open(parameter, this);
    }

    /** Opens a child form and gives it back (null when its open was cancelled). */
    public FormView openChild(FormShowParameter parameter) {
        return host.open(parameter, this);
    }

    /** Where the data this form returns goes when it closes, for a form the host itself opened. */
    public void onReturn(Consumer<Object> receiver) {
        this.onReturn = receiver;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!visible.equals(this.visible.getOrDefault(key, true))) {
                this.visible.put(key, visible);
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            say((visible ? "shows " : "hides ") + String.join(", ", changed));
        }
    }

    @Override
    public void setEnable(Boolean enabled, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!enabled.equals(this.enabled.getOrDefault(key, true))) {
                this.enabled.put(key, enabled);
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            say((enabled ? "enables " : "disables ") + String.join(", ", changed));
        }
    }

    /**
     * The client shows the view's state again: the host shows every change as it happens; on a form (not a list) the plugins'
     * beforeBindData runs again, as the platform binds the data anew.
     */
    @Override
    public void updateView() {
        if (rebinding || this instanceof kd.bos.list.IListView) {
            return;
        }
        rebinding = true;
        Object pk = getModel().getDataEntity().getPkValue();
        say("binds its data again" + (pk == null || "0".equals(String.valueOf(pk)) ? "" : " (" + pk + ")"));
        EventObject evt = new EventObject(this);
        fire(p -> p.beforeBindData(evt));
        rebinding = false;
    }

    @Override
    public void updateView(String key) {
    }

    /** The form comes to the front. */
    @Override
    public void activate() {
        host.show(this);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /**
     * The user clicks a toolbar item: beforeItemClick, then, unless cancelled, itemClick and the operation the form's
     * metadata binds to the item ("items").
     */
    public void itemClick(String itemKey) {
        String operationKey = meta.items.get(itemKey);
        // The event comes from the toolbar that holds the item (metadata "children"), where the form names one.
        Object source = meta.children.entrySet().stream().filter(c -> c.getValue().contains(itemKey))
                .map(c -> (Object) getControl(c.getKey())).filter(java.util.Objects::nonNull).findFirst().orElse(this);
        BeforeItemClickEvent before = new BeforeItemClickEvent(source, itemKey, operationKey);
        fire(p -> p.beforeItemClick(before));
        if (!before.isCancel()) {
            ItemClickEvent evt = new ItemClickEvent(source, itemKey, operationKey);
            fire(p -> p.itemClick(evt));
            if (operationKey != null) {
                invokeOperation(operationKey);
            }
        }
    }

    /** The user clicks a hyperlink in an entry row, which puts that row in focus. */
    public void link(String fieldName, int rowIndex) {
        String entryKey = model.entryOf(fieldName);
        if (entryKey != null) {
            model.setEntryCurrentRowIndex(entryKey, rowIndex);
        }
        // The link is in the entry's grid when the form has one (the event's source), else on the form.
        Object source = entryKey != null && meta.controls.containsKey(entryKey) ? getControl(entryKey) : this;
        HyperLinkClickEvent evt = new HyperLinkClickEvent(source, fieldName, rowIndex);
        fire(p -> {
            if (p instanceof HyperLinkClickListener) {
                ((HyperLinkClickListener) p).hyperLinkClick(evt);
            }
        });
    }

    /** The user clicks a row of an entry: it comes in focus and the plugins that listen to row clicks hear of it. */
    public void rowClick(String entryKey, int rowIndex) {
        model.setEntryCurrentRowIndex(entryKey, rowIndex);
        kd.bos.form.control.events.RowClickEvent evt = new kd.bos.form.control.events.RowClickEvent(
                getControl(entryKey) != null ? getControl(entryKey) : this, rowIndex);
        fire(p -> {
            if (p instanceof kd.bos.form.control.events.RowClickEventListener) {
                ((kd.bos.form.control.events.RowClickEventListener) p).entryRowClick(evt);
            }
        });
    }

    /** The user clicks a node of a form's tree (TreeView control treeKey): the plugins that listen to tree nodes hear of it. */
    public void treeNodeClick(String treeKey, String nodeId) {
        kd.bos.form.control.events.TreeNodeEvent evt = new kd.bos.form.control.events.TreeNodeEvent(getControl(treeKey), null, nodeId);
        fire(p -> {
            if (p instanceof kd.bos.form.control.events.TreeNodeClickListener) {
                ((kd.bos.form.control.events.TreeNodeClickListener) p).treeNodeClick(evt);
            }
        });
    }

    /** The user deletes a row of an entry; the plugins hear of it after. */
    public void deleteRow(String entryKey, int rowIndex) {
        model.deleteEntryRow(entryKey, rowIndex);
        kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs evt = new kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs(entryKey,
                new int[] {rowIndex});
        fire(p -> p.afterDeleteRow(evt));
    }

    /** A custom control sends an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs evt = new CustomEventArgs(this, key, eventName, eventArgs);
        fire(p -> p.customEvent(evt));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, types, listener, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        say("confirm (" + options + "): " + msg + (detail == null ? "" : " / " + detail));
        if (listener != null) {
            host.confirm(this, listener.getCallBackId());
        }
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        if (listener != null) {
            getPageCache().put("confirm.customvalue." + listener.getCallBackId(), customValue);
        }
        showConfirm(msg, detail, options, types, listener, buttonNames);
    }

    @Override
    public void showLoading(kd.bos.dataentity.entity.LocaleString text) {
        say("loading: " + text.getLocaleValue());
    }

    @Override
    public void hideLoading() {
        say("loading done");
    }

    /** The user answers the confirmation this form asked. */
    public void answer(String callBackId, MessageBoxResult result) {
        say("answered " + result);
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, callBackId, result);
        evt.setCustomVaule(getPageCache().get("confirm.customvalue." + callBackId));
        fire(p -> p.confirmCallBack(evt));
    }

    @Override
    public void showSuccessNotification(String msg) {
        say("success: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg, Integer millis) {
        showSuccessNotification(msg);
    }

    @Override
    public void download(String url) {
        say("downloads " + url);
    }

    @Override
    public void showErrorNotification(String msg) {
        say("error: " + msg);
    }

    @Override
    public void showMessage(String msg) {
        say("message: " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        say("tip: " + msg);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** beforeDoOperation in each plugin, then the operation on the store unless cancelled, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        Map<String, Object> operationMeta = meta.operations.getOrDefault(operateKey, Map.of());
        FormOperate operate = "donothing".equals(operationMeta.get("type"))
                ? new kd.bos.entity.operate.Donothing(operateKey, option, this, operationMeta) : new FormOperate(operateKey, option, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            say("operation " + operateKey + " cancelled");
            return result;
        }
        Map<String, Object> definition = meta.operations.getOrDefault(operateKey, Map.of());
        if (permitted(entityName(), definition, result)) {
            operation = operate;
            execute(String.valueOf(definition.getOrDefault("type", operateKey)), definition, result);
            runOperationPlugins(definition, operateKey, new DynamicObject[] {model.getDataEntity()}, option);
            kd.bos.workflow.engine.WfUtils.submitted(definition, result.getSuccessPkIds());
            if (definition.containsKey("message")) {
                result.setMessage(operationMessage((String) definition.get("message")));
            }
        }
        say("operation " + operateKey + (result.isSuccess() ? " done" : " failed"));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** The text an operation gives back: its metadata's "message", each {field} in it that field of its record. */
    protected String operationMessage(String template) {
        return fill(template, model.getDataEntity());
    }

    /** A text with each {field} in it replaced by that field of the record. */
    protected static String fill(String template, DynamicObject record) {
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder text = new StringBuilder();
        while (field.find()) {
            String value = String.valueOf(record.getString(field.group(1)));
            field.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(value));
        }
        return field.appendTail(text).toString();
    }

    /**
     * Whether the current user may run an operation: the user holds its definition's permission item ("permission", of the
     * app "app") on the entity; else the result fails with the error.
     */
    public static boolean permitted(String entity, Map<String, Object> definition, OperationResult result) {
        Object item = definition.get("permission");
        Host host = Host.current();
        if (item == null || host.permissions().stream().anyMatch(p -> Values.compare(p.get("user"), host.userId()) == 0
                && java.util.Objects.equals(definition.get("app"), p.get("app")) && entity.equals(p.get("entity"))
                && item.equals(p.get("item")))) {
            return true;
        }
        result.getValidateResult().addErrorInfo(new OperateErrorInfo(null, "您没有“" + definition.getOrDefault("name", "") + "”的操作权限。"));
        result.setSuccess(false);
        return false;
    }

    /** The operation's service plugins ("plugins" of its definition) hear that its work on the records is done. */
    @SuppressWarnings("unchecked")
    public static void runOperationPlugins(Map<String, Object> definition, String operateKey, DynamicObject[] dataEntities,
            OperateOption option) {
        for (String plugin : (List<String>) definition.getOrDefault("plugins", List.of())) {
            try {
                AbstractOperationServicePlugIn instance = (AbstractOperationServicePlugIn) Class.forName(plugin)
                        .getDeclaredConstructor().newInstance();
                instance.setOption(option);
                instance.endOperationTransaction(new EndOperationTransactionArgs(operateKey, dataEntities));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("operation plugin " + plugin, e);
            }
        }
    }

    /** What an operation does to the form's data: save or submit it, update fields of it, delete it, reload it or close; other keys do nothing. */
    @SuppressWarnings("unchecked")
    protected void execute(String type, Map<String, Object> definition, OperationResult result) {
        switch (type) {
            case "update":
                ((Map<String, Object>) definition.get("values")).forEach(model.getDataEntity()::set);
                save();
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                break;
            case "save":
            case "submit":
                save();
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                break;
            case "delete":
                Object pkId = model.getDataEntity().getPkValue();
                if (pkId != null) {
                    host.store().delete(entityName(), List.of(pkId));
                    result.getSuccessPkIds().add(pkId);
                }
                break;
            case "refresh":
                load(model.getDataEntity().getPkValue());
                bind();
                break;
            case "close":
                close();
                break;
            case "print":
                print(definition);
                break;
            default:
                break;
        }
        result.setSuccess(true);
    }

    /**
     * A print preview of the form's record: the rows of each data source ("sources": entity → [its field, the record's
     * field it equals]) as print rows (dates as yyyy-MM-dd), after the template's plugin, shown on bos_printpreview.
     */
    @SuppressWarnings("unchecked")
    private void print(Map<String, Object> definition) {
        try {
            AbstractPrintPlugin plugin = (AbstractPrintPlugin) Class.forName((String) definition.get("plugin")).getDeclaredConstructor().newInstance();
            FormShowParameter preview = new FormShowParameter();
            preview.setFormId("bos_printpreview");
            preview.setCustomParam("formId", formId());
            preview.setCustomParam("pkId", model.getDataEntity().getPkValue());
            FormView previewView = host.open(preview, this);
            ((Map<String, List<String>>) definition.get("sources")).forEach((entity, link) -> {
                Object linked = model.getDataEntity().get(link.get(1));
                linked = linked instanceof DynamicObject ? ((DynamicObject) linked).getPkValue() : linked;
                List<DataRowSet> rowSets = new ArrayList<>();
                for (DynamicObject row : host.store().query(entity, List.of(new QFilter(link.get(0), "=", linked)), null)) {
                    DataRowSet rowSet = new DataRowSet();
                    row.values().forEach((k, v) -> rowSet.put(k, new Field(v instanceof java.util.Date
                            ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) v) : v)));
                    rowSets.add(rowSet);
                }
                plugin.afterLoadData(new AfterLoadDataEvent(new RefDataSource(entity), rowSets));
                rowSets.forEach(rowSet -> previewView.say(entity + " " + Values.format(rowSet.fields().values())));
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("print plugin of " + meta.id, e);
        }
    }

    /** Saves the form's row, and keeps the files uploaded to its attachment panels with the saved record. */
    private void save() {
        DynamicObject saved = host.store().save(model.getDataEntity());
        // A new record, once saved, is edited; a record viewed stays viewed.
        if (showParameter.getStatus() == OperationStatus.ADDNEW) {
            showParameter.setStatus(OperationStatus.EDIT);
        }
        for (Map.Entry<String, Control> control : controls.entrySet()) {
            if (control.getValue() instanceof AttachmentPanel) {
                Path folder = host.attachmentFolder(formId(), saved.getPkValue(), control.getKey());
                for (Map<String, Object> file : ((AttachmentPanel) control.getValue()).takeUploaded()) {
                    try {
                        Files.createDirectories(folder);
                        Files.copy(Paths.get(String.valueOf(file.get("url"))), folder.resolve(String.valueOf(file.get("name"))));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    say(control.getKey() + " keeps " + file.get("name"));
                }
            }
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        say("control " + key + " metadata " + Values.format(new TreeMap<>(metadata)));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** The host runs in one process: what a view does reaches the other views at once. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void cacheFormShowParameter() {
    }

    /** beforeClosed in each plugin; unless cancelled, the form closes and its opener's close callback hears of it. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        if (closed) {
            return;
        }
        closed = true;
        if (returnData != null) {
            say("returns " + Values.format(returnData));
        }
        say("closed");
        host.closed(this);
        EventObject released = new EventObject(this);
        fire(p -> p.pageRelease(released));
        releaseEmbedded();
        CloseCallBack callBack = showParameter.getCloseCallBack();
        // The data returned reaches the opener at the end of the action, whether it was returned before or after the close.
        host.later(() -> {
            if (onReturn != null && returnData != null) {
                onReturn.accept(returnData);
            } else if (parent != null && callBack != null) {
                ClosedCallBackEvent evt = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
                parent.fire(p -> {
                    if (p.getClass().getName().equals(callBack.getClassName())) {
                        p.closedCallBack(evt);
                    }
                });
            }
        });
    }

    /** The page is dropped without closing events (its plugins hear pageRelease), as a container drops the page it showed before. */
    public void release() {
        closed = true;
        host.closed(this);
        EventObject evt = new EventObject(this);
        fire(p -> p.pageRelease(evt));
        releaseEmbedded();
    }

    /** The pages embedded in a page that goes, go with it. */
    private void releaseEmbedded() {
        new ArrayList<>(host.views()).stream().filter(v -> v.getParentView() == this
                && v.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer).forEach(FormView::release);
    }

    /** The platform names a form's entity as the form; the host's store may keep its rows under another (meta.entity). */
    @Override
    public String getEntityId() {
        return formId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) getPageCache();
        }
        if (type == kd.bos.form.IClientViewProxy.class) {
            return (T) (kd.bos.form.IClientViewProxy) (key, property, value) -> say(key + " " + property + " = " + Values.format(value));
        }
        throw new IllegalArgumentException("the host's pages offer no " + type.getName());
    }

    @Override
    public void setStatus(OperationStatus status) {
        if (status != showParameter.getStatus()) {
            showParameter.setStatus(status);
            shownStatus = status;
            say("status " + status);
        }
    }

    @Override
    public void showOperationResult(OperationResult result) {
        result.getAllErrorOrValidateInfo().forEach(info -> say("error: " + info.getMessage()));
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        say(fieldTip.isSuccess() ? "field tip " + fieldTip.getFieldKey() + " cleared" : "field tip " + fieldTip.getFieldKey() + ": " + fieldTip.getTip());
    }

    /** The client calls the form back at the end of the action (the host does not wait for the delay). */
    @Override
    public void addClientCallBack(String name, int milliseconds) {
        host.later(() -> {
            ClientCallBackEvent evt = new ClientCallBackEvent(this, name);
            fire(p -> p.clientCallBack(evt));
        });
    }

    /** What the user sees of the form's data. */
    public void show() {
        model.getDataEntity().values().forEach((k, v) -> say(k + " = " + Values.format(v)));
    }
}
