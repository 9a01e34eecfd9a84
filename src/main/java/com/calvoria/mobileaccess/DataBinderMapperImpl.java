/*
 * Resolves which generated binding class to build for a view inflated from one of the app's
 * data-binding layouts. The static block translates each layout resource id into a small local
 * code in INTERNAL_LAYOUT_ID_LOOKUP, and getDataBinder looks the id up, checks the root view's tag
 * against the single tag that layout is expected to carry and constructs the matching binding.
 * Layout ids not in the table produce null, and collectDependencies names the data binding
 * library's own base adapters mapper alongside this one. The table is filled once at class load
 * and only read afterwards.
 */
package com.calvoria.mobileaccess;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.binding.ButtonsBindingImpl;
import app.binding.AboutBindingImpl;
import app.binding.InvitationBindingImpl;
import app.binding.LogoBindingImpl;
import app.binding.LogoTextBinding;
import app.binding.MessageBindingImpl;
import app.binding.OtpBindingImpl;
import app.binding.ReplyRowBinding;
import app.binding.ScanBindingImpl;
import app.binding.TagActiveInactiveBinding;
import app.binding.TagBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
   * reserved to mean the layout is not one of these eleven.
   */
  private static final int LAYOUT_ACTIVITYOTP = 1;

  private static final int LAYOUT_ACTIVITYOTPSUCCESS = 2;

  private static final int LAYOUT_ACTIVITYSPLASH = 3;

  private static final int LAYOUT_ACTIVITYVERIFACTION = 4;

  private static final int LAYOUT_DIALOGCONFIRMDOOROPEN = 5;

  private static final int LAYOUT_DIALOGINFO = 6;

  private static final int LAYOUT_FRAGMENTABOUT = 7;

  private static final int LAYOUT_FRAGMENTBLELIST = 8;

  private static final int LAYOUT_FRAGMENTNFCNEW = 9;

  private static final int LAYOUT_FRAGMENTTAGLIST = 10;

  private static final int LAYOUT_ITEMBLELIST = 11;

  /**
   * Sized for the eleven entries the static block puts in; keys are R.layout ids and values are
   * the local codes above.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_otp, LAYOUT_ACTIVITYOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_otp_success, LAYOUT_ACTIVITYOTPSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verifaction, LAYOUT_ACTIVITYVERIFACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_confirm_door_open, LAYOUT_DIALOGCONFIRMDOOROPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_info, LAYOUT_DIALOGINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_list, LAYOUT_FRAGMENTBLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_nfc_new, LAYOUT_FRAGMENTNFCNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tag_list, LAYOUT_FRAGMENTTAGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ble_list, LAYOUT_ITEMBLELIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example R.layout.dialog_info yields 6 and goes to the LAYOUT_DIALOGINFO case, while any
    // id not put in the static block yields the default 0 and skips straight to returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view with no tag cannot match any expected tag, so it is rejected before the switch
      // rather than reported as a mismatch inside a case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string, the layout name wrapped as layout/<name>_0; any
      // other tag throws IllegalArgumentException naming the layout and the received tag instead
      // of building a binding against the wrong view tree.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYOTP: {
          // Calling equals on the literal returns false for a tag of any type other than String,
          // so such tags fall through to the exception.
          if ("layout/activity_otp_0".equals(tag)) {
            return new OtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_otp is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOTPSUCCESS: {
          if ("layout/activity_otp_success_0".equals(tag)) {
            return new TagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_otp_success is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new LogoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFACTION: {
          if ("layout/activity_verifaction_0".equals(tag)) {
            return new InvitationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verifaction is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONFIRMDOOROPEN: {
          if ("layout/dialog_confirm_door_open_0".equals(tag)) {
            return new ButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirm_door_open is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINFO: {
          if ("layout/dialog_info_0".equals(tag)) {
            return new MessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUT: {
          if ("layout/fragment_about_0".equals(tag)) {
            return new AboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLELIST: {
          if ("layout/fragment_ble_list_0".equals(tag)) {
            return new ScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNFCNEW: {
          if ("layout/fragment_nfc_new_0".equals(tag)) {
            return new LogoTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_nfc_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTAGLIST: {
          if ("layout/fragment_tag_list_0".equals(tag)) {
            return new TagActiveInactiveBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tag_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBLELIST: {
          if ("layout/item_ble_list_0".equals(tag)) {
            return new ReplyRowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_ble_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the lookup table, since every listed id either
    // returns a binding or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only layouts with a <merge> root bind several views, and none of these has one.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Only DataBindingUtil.bind reads this, and the app only inflates.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No layout declares variables, so only BR._all (0) is known.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // One-element list holding the data binding library's base adapters mapper, so its bindings
    // are available alongside the app's own.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
