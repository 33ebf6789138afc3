/*
 * Declares a form plugin that adds no behaviour of its own beyond HRDataBaseEdit.
 */
package kd.tsc.tsirm.formplugin.web.position;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PositionAddFromRecReqEdit extends HRDataBaseEdit {
}
