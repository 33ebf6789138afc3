// Stand-in for the platform's channel to a page's client: a control's property set on the client.
package kd.bos.form;

public interface IClientViewProxy {

    void setFieldProperty(String key, String property, Object value);
}
