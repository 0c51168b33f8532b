/*
 * Shows one phone-book contact received through the launching intent: an avatar, the name and
 * company, and a list of the contact's numbers followed by an optional email row. onCreate binds
 * the views first and then fills them, so initData relies on every view field already set by
 * findViews. Tapping a number row dials it. The add-conference button is shown only when the
 * logged-in user's config allows both conferences and outside participants, and it passes the
 * contact on to AddConferenceActivity.
 */
package com.sellelor.uc.activity.contact;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.adapter.PhoneUserDetailAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * this class indicate one local user's telephone book detail, show the user's info
 * that is clear detail info
 */
public class PhoneBookDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static String TAG = PhoneBookDetailActivity.class.getSimpleName();
    private Context mContext;
    private ImageView backBtn;
    private TextView titleTv;

    // user's head portrait
    private CircleImageView headCircleImg;
    private TextView headShowText;

    private TextView userNameTv;
    private TextView companyTv;
    private ListView telephoneLv;
    private PhoneUserDetailAdapter phoneDetailAdapter;
    private PhoneContacter phoneDetail;
    private View addConference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_phone_detail_layout);

        findViews();
        initData();
    }

    private void findViews() {
        mContext = this;
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        headCircleImg = (CircleImageView) findViewById(R.id.head_circle_img);
        headShowText = (TextView) findViewById(R.id.head_show_text);
        userNameTv = (TextView) findViewById(R.id.contacter_name_tv);
        companyTv = (TextView) findViewById(R.id.company_text);
        telephoneLv = (ListView) findViewById(R.id.telephone_listview);

        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.contact_phoneuser_detail));

        addConference = this.findViewById(R.id.add_conference);
        addConference.setOnClickListener(this);

        // The conference button is made visible only when a user and its config exist and both
        // checks return true; otherwise its visibility stays as declared in the layout.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        boolean canInviteOutter = false;
        boolean canUseConf = false;
        if (user != null && user.config != null) {
            canInviteOutter = user.config.canInivitEmailParticipant();
            canUseConf = user.config.canUseConf();
        }

        if (canInviteOutter && canUseConf) {
            addConference.setVisibility(View.VISIBLE);
        }

    }

    private void initData() {
        backBtn.setOnClickListener(this);

        // phoneDetail get value from intent
        Serializable serilaData = getIntent().getSerializableExtra("extra_phone_details");
        // Precondition: the launching intent must carry a PhoneContacter under
        // "extra_phone_details". A missing extra leaves phoneDetail null, so the photo check below
        // throws, and any other type fails this cast.
        phoneDetail = (PhoneContacter) serilaData;

        // The stored bitmap is used only when both a photo id and a bitmap exist. Otherwise the
        // avatar falls back to a shortened display name drawn over a solid colour picked from the
        // contact's pinyin.
        if (TextUtils.isEmpty(phoneDetail.getPhotoId()) || phoneDetail.getPhotoBmp() == null) {
            headShowText.setVisibility(View.VISIBLE);
            String showName = AvatarUtil.truncateHeadName(phoneDetail.getDisplayName());
            headShowText.setText(showName);
            ColorDrawable drawable = new ColorDrawable(AvatarUtil.randomPortraitColor(phoneDetail.getPinyin()));
            headCircleImg.setImageDrawable(drawable);
        } else {
            headShowText.setVisibility(View.GONE);
            Bitmap bitmap = phoneDetail.getPhotoBmp();
            headCircleImg.setImageBitmap(bitmap);
        }

        userNameTv.setText(phoneDetail.getDisplayName());
        companyTv.setText(phoneDetail.getCompany());

        phoneDetailAdapter = new PhoneUserDetailAdapter(mContext);
        telephoneLv.setAdapter(phoneDetailAdapter);
        telephoneLv.setOnItemClickListener(this);
        // The numbers are set first and the email is appended after them, so the email row follows
        // every number row; an empty or null email adds no row.
        phoneDetailAdapter.setData(phoneDetail.getMobileList());
        if (!TextUtils.isEmpty(phoneDetail.getEmail())) {
            phoneDetailAdapter.addEmail(phoneDetail.getEmail());
        }
        // A single refresh runs once both the numbers and the email are in place.
        phoneDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Loads a contact photo. A non-empty photoId is parsed as the contact's numeric id, and a
     * non-numeric value throws NumberFormatException; its photo stream is then decoded. An empty
     * or null id returns the bundled default portrait instead.
     */
    private Bitmap getHeadPortrait(Context context, String photoId) {

        if (!TextUtils.isEmpty(photoId)) {
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(photoId));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    photoUri); // null when the contact has no photo
            return BitmapFactory.decodeStream(input);
        } else
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.im_contacter_card_default_portrait);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemClick->start calling id: " + id);
        // The email row is skipped, so only number rows dial; every other row's item is read as
        // the phone number string.
        if (!phoneDetailAdapter.isEmailPosition(position)) {
            String phoneNum = (String) phoneDetailAdapter.getItem(position);
            DeviceUtil.dialNumber(this, phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        }
        else if (id == R.id.add_conference) {
            if (phoneDetail != null) {
                Intent intent = new Intent(this, AddConferenceActivity.class);
                // The single contact is wrapped in a one-element ArrayList, which is Serializable,
                // so it can travel as the list extra "extra_phone_contacter_data".
                List<PhoneContacter> phoneContacters = new ArrayList<PhoneContacter>(1);
                phoneContacters.add(phoneDetail);
                intent.putExtra("extra_phone_contacter_data", (Serializable) phoneContacters);
                startActivity(intent);
            }
        }
    }

}
