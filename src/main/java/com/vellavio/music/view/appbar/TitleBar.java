/*
 * Custom title bar that inflates a layout with a left image, a left text, a centred title, a right
 * image and a divider, then styles them and wires their clicks. Each constructor runs the same
 * steps in order: inflate and look up child views, read XML attributes into fields in initRoot,
 * then copy those fields onto the views in setupView, which also attaches click handlers. The
 * setters change the views afterwards. Click handlers read the listener fields at click time, so
 * listeners may be set after construction. A left-text click with no listener closes the hosting
 * Activity.
 */
package com.vellavio.music.view.appbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavio.music.R;
import com.vellavio.music.utils.ScreenUtils;

public class TitleBar extends RelativeLayout {
  /**
   * The left and title flags flip on every click of their view and are passed to the listener as
   * isActive; they start at false, so the first click reports true.
   */
  boolean mIsLeftIconActive = false;
  boolean mIsTitleIconActive = false;
  boolean mIsRightIconActive = false;
  int bm_color;
  ImageView image;//左侧图标
  String mLeftText;//左侧Text
  Drawable mLeftStartIcon;
  Drawable mLeftEndIcon;
  TextView tv_left_text;
  TextView tv_center_title;
  ImageView iv_right;
  ImageView iv_title_divide;
  OnTitleBarTextClick mLeftTextClick;
  OnTitleBarTextClick mTitleTextClick;
  OnTitleBarTextClick mRightTextClick;
  OnTitleBarTextClick mRightImageClick;
  Drawable mRight;
  String mTitle;
  Drawable mRightStartIcon;
  Drawable mRightEndIcon;
  int mTextColor;
  int mSideTextColor;
  int mTitleBg;

  public TitleBar(Context context) {
    super(context);
    // Inflating with this as root attaches the layout and returns this, so view.findViewById and
    // findViewById search the same tree.
    View view = LayoutInflater.from(context).inflate(R.layout.ui_title_bar, this);
    image = (ImageView) view.findViewById(R.id.image);
    tv_left_text = view.findViewById(R.id.tv_left_text);
    tv_center_title = findViewById(R.id.tv_center_title);
    iv_right = view.findViewById(R.id.iv_right);
    iv_title_divide = view.findViewById(R.id.iv_title_divide);
    // A null attribute set makes every attribute fall back to its default in initRoot.
    initRoot(null, 0);
    setupView();
  }

  public TitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    View view = LayoutInflater.from(context).inflate(R.layout.ui_title_bar, this);
    image = (ImageView) view.findViewById(R.id.image);
    tv_left_text = view.findViewById(R.id.tv_left_text);
    tv_center_title = findViewById(R.id.tv_center_title);
    iv_right = view.findViewById(R.id.iv_right);
    iv_title_divide = view.findViewById(R.id.iv_title_divide);
    initRoot(attrs, 0);
    setupView();
  }

  public TitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    View view = LayoutInflater.from(context).inflate(R.layout.ui_title_bar, this);
    image = (ImageView) view.findViewById(R.id.image);
    tv_left_text = view.findViewById(R.id.tv_left_text);
    tv_center_title = findViewById(R.id.tv_center_title);
    iv_right = view.findViewById(R.id.iv_right);
    iv_title_divide = view.findViewById(R.id.iv_title_divide);
    initRoot(attrs, defStyle);
    setupView();
  }

  public void setTitleTextSize(int titleTextSize){
    // The size is in sp, so it follows the user's font scale.
    tv_center_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,titleTextSize);
  }

  public void setTitleIPhoneTextBlod(){
    tv_center_title.getPaint().setFakeBoldText(true);
  }

  /**
   * 功能:左边Text事件监听
   */
  public void setOnLeftTextClick(
      OnTitleBarTextClick onLeftTextClick) {
    this.mLeftTextClick = onLeftTextClick;
  }

  /**
   * 功能:标题文字事件监听
   */
  public void setOnTitleTextClick(OnTitleBarTextClick onTitleTextClick) {
    this.mTitleTextClick = onTitleTextClick;
  }

  /**
   * 功能:右边文字事件监听
   */
  public void setOnRightTextClick(OnTitleBarTextClick onRightTextClick) {
    this.mRightTextClick = onRightTextClick;
  }

  public void setmLeftText(String mLeftText) {
    this.mLeftText = mLeftText;
    tv_left_text.setText(mLeftText);
  }

  public void setLeftTextVisible(int visible){
    tv_left_text.setVisibility(visible);
  }

  /**
   * GONE rather than INVISIBLE, so a hidden divider also takes up no space.
   */
  public void setDivideHidden(boolean flag){
    if(flag){
      iv_title_divide.setVisibility(GONE);
    }else{
      iv_title_divide.setVisibility(VISIBLE);
    }

  }

  public void setTitle(String title) {
    this.mTitle = title;
    tv_center_title.setText(title);
  }

  public void setLeftTextColor(int color){
    tv_left_text.setTextColor(color);
  }

  /**
   * 功能: 设置主布局背景颜色
   */
  public void setBg(int color) {
    // Changes only the view background; mTitleBg keeps the attribute value.
    setBackgroundColor(color);
  }

  void initRoot(AttributeSet attrs, int defStyle) {
    TypedArray root =
        getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, 0);

    mLeftText = root.getString(R.styleable.TitleBar_left_text);
    mLeftStartIcon = root.getDrawable(R.styleable.TitleBar_left_start_icon);
    mLeftEndIcon = root.getDrawable(R.styleable.TitleBar_left_end_icon);
    mRight = root.getDrawable(R.styleable.TitleBar_right_icon);

    mTitle = root.getString(R.styleable.TitleBar_title);
    mRightStartIcon = root.getDrawable(R.styleable.TitleBar_right_start_icon);
    mRightEndIcon = root.getDrawable(R.styleable.TitleBar_right_end_icon);

    // Defaults when an attribute is absent: white for both text colors, the blue color resource
    // for the bar and subTitleLight for the divider.
    mTextColor = root.getColor(R.styleable.TitleBar_textColor, Color.WHITE);
    mSideTextColor = root.getColor(R.styleable.TitleBar_sidebarTextColor, Color.WHITE);
    mTitleBg = root.getColor(R.styleable.TitleBar_titleBg, getResources().getColor(R.color.blue));
    bm_color = root.getColor(R.styleable.TitleBar_bm_color, getResources().getColor(R.color.subTitleLight));
    // The TypedArray must be recycled once read; all its values have already been copied into
    // fields.
    root.recycle();
    setGravity(Gravity.CENTER_VERTICAL);
  }

  public void setLeftIcon(Drawable drawable){
    // Replaces only the start drawable; the end drawable stays the one read from XML, and each is
    // drawn at its intrinsic size.
    tv_left_text.setCompoundDrawablesWithIntrinsicBounds(drawable,null,mLeftEndIcon,null);

  }

  public void setDivideBg(int color){
    iv_title_divide.setBackgroundColor(color);
  }

  public void setPaddingLeft(int dpPix){
    try {
      // Sets only the left padding and resets the other three sides of the image to zero.
      image.setPadding(ScreenUtils.dp2px(getContext(),dpPix),0,0,0);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  void setupView() {
    tv_left_text.setText(mLeftText);
    tv_left_text.setTextColor(mSideTextColor);
    tv_left_text.setCompoundDrawablesWithIntrinsicBounds(mLeftStartIcon, null, mLeftEndIcon, null);

    tv_center_title.setText(mTitle);
    tv_center_title.setTextColor(mTextColor);
    iv_right.setImageDrawable(mRight);

    iv_title_divide.setBackgroundColor(bm_color);
    setBackgroundColor(mTitleBg);
    setupTextClick();
  }

  void setupTextClick() {
    tv_left_text.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mIsLeftIconActive = !mIsLeftIconActive;
        if (mLeftTextClick != null) {
          mLeftTextClick.onClick(tv_left_text, mIsLeftIconActive);
        } else {
          // Default behaviour when no listener is set: if the view sits in an Activity context,
          // that Activity is finished; any other context makes the click do nothing.
          Context context = getContext();
          if (context instanceof Activity) {
            ((Activity) context).finish();
          }
        }
      }
    });
    tv_center_title.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mIsTitleIconActive = !mIsTitleIconActive;
        if (mTitleTextClick != null) {
          mTitleTextClick.onClick(tv_center_title, mIsTitleIconActive);
        }
      }
    });

    // The right image has no toggle state and always reports true.
    iv_right.setOnClickListener(v -> {
      if(mRightImageClick!=null){
        mRightImageClick.onClick(v,true);
      }
    });
  }

  public void setRightIcon(Drawable drawable){
    // The new drawable replaces the one shown from right_icon, while the field mRight keeps the
    // XML value.
    this.mRightStartIcon = drawable;
    iv_right.setImageDrawable(drawable);

  }

  public void setImage(Drawable img){
    image.setImageDrawable(img);
  }

  public void setImageVis(int vis){

    // VISIBLE shows the image; INVISIBLE and GONE hide it.
    if(vis == VISIBLE){
      image.setVisibility(VISIBLE);
    }else{
      image.setVisibility(GONE);
    }
  }

  public void setImageListener(View.OnClickListener listener){
    image.setOnClickListener(listener);
  }

  public void setLeftImageListener(View.OnClickListener listener){
  }

  public void setmRightImageClick(OnTitleBarTextClick mRightImageClick) {
    this.mRightImageClick = mRightImageClick;
  }

  /**
   * Callback for the title bar views; isActive is the toggled state for the left text and the
   * title, and is always true for the right image.
   */
  public interface OnTitleBarTextClick {
    void onClick(View v, boolean isActive);
  }
}
