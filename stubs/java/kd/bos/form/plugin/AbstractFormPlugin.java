// Stand-in for the platform's form plugin base: the view it runs in and the platform's empty event methods.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public class AbstractFormPlugin implements ClickListener, ItemClickListener {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** Listens to the items of these toolbars; the host sends every form's plugins its toolbar clicks. */
    public void addItemClickListeners(String... keys) {
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    /** The plugin is made for a request (before registerListener). */
    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    /** New data is made: the plugin may hand its own data row (BizDataEventArgs.setDataEntity). */
    public void createNewData(kd.bos.entity.datamodel.events.BizDataEventArgs e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    /** A copied record's data was made (copy). */
    public void afterCopyData(EventObject e) {
    }

    /** The form's stored data was loaded (at open or refresh). */
    public void afterLoadData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    /** A field's value is about to change (the model sets it after). */
    public void beforePropertyChanged(PropertyChangedArgs e) {
    }

    public void afterDeleteRow(kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    /** The form loads the metadata of controls made at run time (evt.getItems), from its show parameter as given. */
    public void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs evt) {
    }

        /** The view makes a control: a plugin may make it instead. */
    public void onGetControl(OnGetControlArgs e) {
    }

    /** The client calls the form back, as it asked (IFormView.addClientCallBack). */
    public void clientCallBack(ClientCallBackEvent e) {
    }

    /** The page is gone (closed, or dropped by its container). */
    public void pageRelease(EventObject e) {
    }
}
