/*
 * Searches only locally, over a member list given at construction. A member is kept when its
 * realName or realNameEn contains the keyword, and matches stay in list order. A click returns the
 * chosen Contacter to the calling activity under "extra_contacter_list" and finishes that
 * activity.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchFromAtUser extends SearchFromSelectContacter {

  private List<Contacter>  memberList;

  public SearchFromAtUser(List<Contacter>  list) {
    // The list is kept by reference, so later changes to the caller's list change what is
    // searched.
    this.memberList = list;
  }

  @Override
  public boolean canSearchLocal() {
    return true;
  }

  @Override
  public boolean canSearchServer() {
    return false;
  }

  @Override
  public ReturnMessage searchLocal(String keyWord) {
    // A null or empty member list gives error code -1 and no body.
    if(VerifyUtil.isNullOrEmpty(memberList)){
      return new ReturnMessage(-1);
    }
    ReturnMessage rm = new ReturnMessage();
    List<Contacter> resultOrderList = new ArrayList<Contacter>();
    for(Contacter contact : memberList){
      // Members lacking both names are skipped; a missing name is never matched.
      if(TextUtils.isEmpty(contact.realName) && TextUtils.isEmpty(contact.realNameEn)){
        continue;
      }
      // Matching uses case-sensitive String.contains: "an" matches "Dan" but not "ANNA". A null
      // keyWord throws NullPointerException once a named member is reached.
      if((!TextUtils.isEmpty(contact.realName) && contact.realName.contains(keyWord))
          || (!TextUtils.isEmpty(contact.realNameEn) && contact.realNameEn.contains(keyWord))){
        resultOrderList.add(contact);
      }
    }

    rm.body = resultOrderList;
    // Code 0 means success even when nothing matched; the body is then an empty list.
    rm.errorCode = 0;
    return rm;
  }

  @Override
  public ReturnMessage searchServer(String keyWord, int timeStart, int page) {
    return new ReturnMessage(-1);
  }

  @Override
  public void onItemClick(Activity activity, Object item) {
    if(item == null){
      return;
    }
    List<Contacter> contacterList = new ArrayList<Contacter>(1);
    // The item must be a Contacter, or this cast throws ClassCastException.
    contacterList.add((Contacter) item);
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<? extends Parcelable>) contacterList);
    Intent intent = new Intent();
    intent.putExtras(bundle);
    if (activity instanceof Activity) {
      Activity contextActivity = activity;
      contextActivity.setResult(Activity.RESULT_OK, intent);
      contextActivity.finish();
    }

  }
}
