package basic.common.widget.activity;

import basic.common.model.AbsModel;

/**
 * <p>此类的排版成了显示【联系人类界面于plugin工程中提供的】
 * <br><b>继承自 {@link AbsPersonListActivity}</b></p>
 */
public abstract class AbsPersonListActivityInPluginProject<T extends AbsModel> extends AbsPersonListActivity<T> {


}
