/*
 * Inflates a fixed layout into this RelativeLayout and keeps its red point child. Any of the three
 * constructors sets the red point to style 0 and calls updateStatus once.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lanterel.instantgame.R;

public class TopbarAddressBookIcon extends RelativeLayout {

  private Context context;

  private CusRedPointView redPointView;

  public TopbarAddressBookIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TopbarAddressBookIcon(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public TopbarAddressBookIcon(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.layout_topbar_address_book_icon, this);
    // The cast requires the red_point view in the layout to be a CusRedPointView; any other type
    // throws ClassCastException here.
    redPointView = (CusRedPointView) findViewById(R.id.red_point);
    redPointView.setStyle(0);
    updateStatus();
  }

  public void updateStatus() {
  }
}
