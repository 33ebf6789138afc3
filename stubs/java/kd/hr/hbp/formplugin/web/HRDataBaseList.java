// Stand-in for the HR base platform's list plugin base: the platform's base, nothing more here.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
