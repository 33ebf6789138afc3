// Stand-in for the platform's card view of a list: a control whose clicks reach its listeners.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListCardView extends Control {
}
