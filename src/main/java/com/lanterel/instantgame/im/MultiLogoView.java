/*
 * Shows a group avatar as one picture or as a grid of 2 to 9 pictures loaded by URL, inside a
 * layout inflated into this LinearLayout. init looks up every slot once. setImage stores a copy of
 * the URL list and skips work when the new list matches the stored one. Otherwise it picks the
 * single picture, the default group picture or the grid. showGridImage switches between two sets
 * of nine frames: big ones for 2 to 4 pictures and small ones for 5 to 9. Images load through
 * GlideImgManager with the context cast to Activity, so the view needs an Activity context.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import basic.common.util.GlideImgManager;
import basic.common.util.PixelUtil;

import com.lanterel.instantgame.R;

import java.util.ArrayList;

public class MultiLogoView extends LinearLayout
{
    /**
     * Small grid slots; slot i pairs an image view here with its wrapping frame at the same index
     * in imageViewParent, and only the frame's visibility is switched.
     */
    private ImageView[] imageViewArray = new ImageView[IMAGE_COUNT_MAX];
    private View[] imageViewParent = new View[IMAGE_COUNT_MAX];
    /**
     * Big-slot counterparts for the 2-to-4 layout, indexed the same way as the small arrays.
     */
    private ImageView[] imageBigViewArray = new ImageView[IMAGE_COUNT_MAX];
    private View[] imageBigViewParent = new View[IMAGE_COUNT_MAX];
    private static final int IMAGE_COUNT_MAX = 9; //显示图片总数
    private ImageView multiLogoBg;
    private FrameLayout singleLogo;
    private ImageView singleHeadLogo;

    /**
     * setScale compares against this, so a repeated call with the same value does nothing.
     */
    private float scale = 1.0f;
    private Context mContext;
    private static final float SIZE_SMALLER = 14.0f;
    private static final float SIZE_BIGGER = 21;
    private static final float WHOLE_SIZE = 45.0f;

    /**
     * Copy of the last list given to setImage, kept only for the isEquals comparison.
     */
    private ArrayList<String> urls=new ArrayList<String>();
    public MultiLogoView(Context context)
    {
        super(context);
        
        mContext = context;
        init();
    }
    
    public MultiLogoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        mContext = context;
        init();
    }

    private LayoutInflater inflater;
    /**
     * With the pivot at 0,0 the view scales from its top-left corner, and the layout size is set
     * to WHOLE_SIZE dp each way whatever the scale. The layout params are changed in place, so the
     * view must already have them.
     */
    public void setScale(float scale)
    {
        if (this.scale == scale)
            return;
        this.scale = scale;
        
        this.setPivotX(0);
        this.setPivotY(0);
        this.setScaleX(scale);
        this.setScaleY(scale);
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = PixelUtil.dp2px(mContext, WHOLE_SIZE);
        lp.height = PixelUtil.dp2px(mContext, WHOLE_SIZE);
        this.setLayoutParams(lp);
    }
    
    private void init() {
        inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children here, so the lookups below use
        // this view's own findViewById; each id must exist in that layout.
        inflater.inflate(R.layout.cus_multilogo_im, this);
        
        
        multiLogoBg = (ImageView)findViewById(R.id.multilogo_bg);
        imageViewArray[0] = (ImageView)findViewById(R.id.headLogo0);
        imageViewArray[1] =  (ImageView)findViewById(R.id.headLogo1);
        imageViewArray[2] =  (ImageView)findViewById(R.id.headLogo2);
        imageViewArray[3] =  (ImageView)findViewById(R.id.headLogo3);
        imageViewArray[4] =  (ImageView)findViewById(R.id.headLogo4);
        imageViewArray[5] =  (ImageView)findViewById(R.id.headLogo5);
        imageViewArray[6] =  (ImageView)findViewById(R.id.headLogo6);
        imageViewArray[7] =  (ImageView)findViewById(R.id.headLogo7);
        imageViewArray[8] =  (ImageView)findViewById(R.id.headLogo8);
        imageViewParent[0] =  (View)findViewById(R.id.logoFrame0);
        imageViewParent[1] =  (View)findViewById(R.id.logoFrame1);
        imageViewParent[2] =  (View)findViewById(R.id.logoFrame2);
        imageViewParent[3] =  (View)findViewById(R.id.logoFrame3);
        imageViewParent[4] =  (View)findViewById(R.id.logoFrame4);
        imageViewParent[5] =  (View)findViewById(R.id.logoFrame5);
        imageViewParent[6] =  (View)findViewById(R.id.logoFrame6);
        imageViewParent[7] =  (View)findViewById(R.id.logoFrame7);
        imageViewParent[8] =  (View)findViewById(R.id.logoFrame8);
        
        imageBigViewArray[0] = (ImageView)findViewById(R.id.headLogo0_big);
        imageBigViewArray[1] =  (ImageView)findViewById(R.id.headLogo1_big);
        imageBigViewArray[2] =  (ImageView)findViewById(R.id.headLogo2_big);
        imageBigViewArray[3] =  (ImageView)findViewById(R.id.headLogo3_big);
        imageBigViewArray[4] =  (ImageView)findViewById(R.id.headLogo4_big);
        imageBigViewArray[5] =  (ImageView)findViewById(R.id.headLogo5_big);
        imageBigViewArray[6] =  (ImageView)findViewById(R.id.headLogo6_big);
        imageBigViewArray[7] =  (ImageView)findViewById(R.id.headLogo7_big);
        imageBigViewArray[8] =  (ImageView)findViewById(R.id.headLogo8_big);
        imageBigViewParent[0] =  (View)findViewById(R.id.logoFrame0_big);
        imageBigViewParent[1] =  (View)findViewById(R.id.logoFrame1_big);
        imageBigViewParent[2] =  (View)findViewById(R.id.logoFrame2_big);
        imageBigViewParent[3] =  (View)findViewById(R.id.logoFrame3_big);
        imageBigViewParent[4] =  (View)findViewById(R.id.logoFrame4_big);
        imageBigViewParent[5] =  (View)findViewById(R.id.logoFrame5_big);
        imageBigViewParent[6] =  (View)findViewById(R.id.logoFrame6_big);
        imageBigViewParent[7] =  (View)findViewById(R.id.logoFrame7_big);
        imageBigViewParent[8] =  (View)findViewById(R.id.logoFrame8_big);
        
        singleLogo = (FrameLayout)findViewById(R.id.singleLogo);
        singleHeadLogo = (ImageView)findViewById(R.id.singleHeadLogo);
    }

    public void setImage(ArrayList<String> urls)
    {
        // A list equal to the stored one returns early, so the same images are not loaded again.
        if(isEquals(urls))
        	return;
        this.urls.clear();
        if(urls!=null)
        	this.urls.addAll(urls);
    	if(urls!=null && urls.size()!=0){
    		if(urls.size()==1) {
    			singleLogo.setVisibility(VISIBLE);	
    			GlideImgManager.getInstance().showImg((Activity)mContext, singleHeadLogo, urls.get(0));	
    			// A count of 0 hides all eighteen grid frames, because showGridImage treats any
    			// total below 2 as no grid.
    			showGridImage(0,null);
    		}
    		else {
    			singleLogo.setVisibility(GONE);
    			// With more than nine URLs only the first nine are shown, since showGridImage
    			// loops over IMAGE_COUNT_MAX slots.
    			showGridImage(urls.size(),urls);
    		}
    	}else{
    		singleLogo.setVisibility(VISIBLE);	
        	singleHeadLogo.setImageResource(R.drawable.head_default_group_bg);
        	showGridImage(0,null);
    	}
    }
    
    /**
     * True only when both lists are non-empty, the same size and equal element by element in
     * order. A null or empty list always counts as different, so the default picture is applied
     * again on every such call.
     */
    private boolean isEquals(ArrayList<String> urls)
	{
		if(urls==null)
			return false;
		if(this.urls==null||urls==null||this.urls.isEmpty()||urls.isEmpty())
			return false;
		if(this.urls.size()!=urls.size())
			return false;
		for(int i=0;i<this.urls.size();i++)
			if(!this.urls.get(i).equals(urls.get(i)))
				return false;
		return true;
		
	}
    
    /**
     * Example: with 3 URLs, indexes 0 to 2 show big frames and load urls 0 to 2, while indexes 3
     * to 8 hide both frames. With 6 URLs, indexes 0 to 5 show small frames.
     */
    private void showGridImage(int imageCountTotal, ArrayList<String> urls)
    {
        for (int i = 0; i < IMAGE_COUNT_MAX; i++)
        {
           if(imageCountTotal<2 || i >= imageCountTotal)
           {
               //imageViewArray[i]无数据
               imageViewParent[i].setVisibility(View.GONE);
               imageBigViewParent[i].setVisibility(View.GONE);
           }
           else
           {
               if(imageCountTotal<=4){
	        	   imageViewParent[i].setVisibility(View.GONE);
	        	   imageBigViewParent[i].setVisibility(View.VISIBLE);
	        	   if(urls!=null)
	        		   GlideImgManager.getInstance().showImg((Activity)mContext, imageBigViewArray[i], urls.get(i));
              }else{
            	  imageViewParent[i].setVisibility(View.VISIBLE);
		          imageBigViewParent[i].setVisibility(View.GONE);
		          if(urls!=null)
					 GlideImgManager.getInstance().showImg((Activity)mContext, imageViewArray[i], urls.get(i));
              }
           }
        }
    }
}
