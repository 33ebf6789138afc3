// Stand-in for the HR base platform's plugin base of dynamic forms that show an entry list: the platform's base, nothing more here.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicListBasePlugin extends AbstractFormPlugin {
}
