/*
 * Edits the shop's bank account details. onCreate prefills the account name from the "ss_contacts"
 * preference, loads bank names from a string array, parses city.json into provinceList and calls
 * initData, which fetches the saved account to fill the fields and bankCardId. The bank field
 * opens a selection dialog. The address field opens a two-level province/city chooser whose
 * callback writes "province city" into the field. submit validates the fields, splits that text
 * back into province and city, and posts everything with the token and bankCardId.
 */
package com.app.redshirt.activity.user;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b.a_2;
import com.a.a.d.d;
import com.a.a.f.b_2;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.model.common.City;
import com.app.redshirt.model.common.Province;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.model.user.BankCard;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置银行卡
 */
@ContentView(R.layout.update_bank_card_layout)
public class UpdateBankCardActivity extends BaseActivity {
    /**
     * Holds the bank name, filled from the fetched account or from the bank-list dialog.
     */
    @ViewInject(R.id.et_bank)
    EditText bankNameEdit;
    @ViewInject(R.id.title)
    TextView titleView;
    /**
     * Set from saId when initData succeeds. submit passes it as saId whatever its value at that
     * moment.
     */
    String bankCardId;
    /**
     * Set by the chooser callback. submit does not read them; it re-derives province and city from
     * the address text.
     */
    String selectedProvince,selectedCity;
    @ViewInject(R.id.et_bank_address)
    private EditText bankAddressEdit;
    @ViewInject(R.id.et_bank_account)
    EditText bankAccountEdit;
    @ViewInject(R.id.et_contacts)
    EditText contactsEdit;

    /**
     * One SelectModel per entry of the bank_list string array.
     */
    ArrayList<SelectModel> bankNameItems = new ArrayList<>();
    private ArrayList<Province> provinceList = new ArrayList<Province>();
    private ArrayList<City> cityList = new ArrayList<City>();

    /**
     * One list of name-only City objects per province, built on each click of the address field.
     */
    private ArrayList<ArrayList<City>> cityLists = new ArrayList<ArrayList<City>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefill with the stored contact name. initData may replace it with the account name from
        // the server.
        String uname = SharedPreferencesUtils.getSharedPreferences("ss_contacts", context);
        contactsEdit.setText(uname);
        titleView.setText("设置银行卡");
        String[] bankNameArr = getResources().getStringArray(R.array.bank_list);
        for (String s:bankNameArr){
            bankNameItems.add(new SelectModel(s));
        }
        //初始化城市
        initCity();
        // initData runs after initCity, so a fetched address can overwrite the field, but the
        // chooser data is ready before any click.
        initData();
    }

    /**
     * 初始化城市
     */
    public void initCity(){
        // Same loading steps as RegisterTwoActivity.initCity: the asset is concatenated line by
        // line, then area.province is parsed in finally and appended to provinceList, even after a
        // read error.
        AssetManager assetManager = getAssets();
        String city = "city.json";
        JSONObject jsonObject1;
        BufferedReader bf;
        String line;
        StringBuilder result;
        result = new StringBuilder();

        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(city)));
            while ((line=bf.readLine()) != null) {
                result.append(line);
            }
            bf.close();
        } catch (IOException e) {
            OtherUtils.showShortToastInAnyThread(activity, R.string.network_error);
        } finally {
            jsonObject1 = JSONObject.parseObject(result.toString());
            JSONArray jsonArray1 = jsonObject1.getJSONObject("area").getJSONArray("province");
            for (int i = 0; i < jsonArray1.size(); i++) {
                Province province = JSON.parseObject(jsonArray1.getString(i), Province.class);
                provinceList.add(province);
            }
        }

    }

    /**
     * Routes back, submit, bank-name and bank-address clicks by view id.
     */
    @Event(value = {R.id.back_left,R.id.confirm_submit,R.id.et_bank,R.id.et_bank_address},type = View.OnClickListener.class)
    private void getEvent(View view){
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.et_bank:
                CustomProgressDialog.getSelectDialog(context,bankNameItems,false,bankNameEdit).show();
                break;
            case R.id.et_bank_address:
                //条件选择器
                b_2 pvOptions = new a_2(context, new d() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        selectedProvince = provinceList.get(options1).getProvinceName();
                        selectedCity = provinceList.get(options1).getCity().get(option2).getCityName();

                        // The single space between province and city is what submit splits on.
                        String tx = selectedProvince + " "
                                + selectedCity;
                        bankAddressEdit.setText(tx);
                    }
                })

                        .setTitleText("开户地区")
                        .setDividerColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK)
                        .setContentTextSize(20)
                        .build();
                // Builds one city-name list per province, at the same position as the province in
                // provinceList, so the indexes from the callback line up.
                for (int i=0;i<provinceList.size();i++){
                    cityList = new ArrayList<>();
                    for (int j=0;j<provinceList.get(i).getCity().size();j++){
                        String cityName = provinceList.get(i).getCity().get(j).getCityName();
                        City city = new City();
                        city.setCityName(cityName);
                        cityList.add(city);
                    }
                    cityLists.add(cityList);
                }

                //二级选择器

                pvOptions.setPicker(provinceList, cityLists);
                pvOptions.show();
                break;
            case R.id.confirm_submit:
                submit();
                break;
        }
    }

    /**
     * Posts only the token and fills the form from the returned account record. A non-"1" code
     * shows the server message, and a parse failure shows network_error.
     */
    public void initData(){
        final RequestParams params = new RequestParams(ApiUrls.findShopAccountInfoUrl);
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token",token);
        HBXHttpClient.post(ApiUrls.findShopAccountInfoUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown only if the activity is not finishing.
                if(!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData httpResponse = JSON.parseObject(result, ResponseData.class);
                    if("1".equals(httpResponse.getCode())) {
                        // The data payload is parsed as a BankCard, whose fields map one-to-one
                        // onto the form.
                        BankCard bankCard = JSON.parseObject(httpResponse.getData(),BankCard.class);
                        // An empty account name keeps the preference value already in contactsEdit
                        // instead of blanking it.
                        if (StringUtils.isNotEmpty(bankCard.getSpAccountName())){
                            contactsEdit.setText(bankCard.getSpAccountName());
                        }
                        // Written in the same "province city" format as the chooser, so submit can
                        // split a loaded address without a new pick.
                        bankAddressEdit.setText(bankCard.getSpBankProvince()+" "+bankCard.getSpBankCity());
                        bankAccountEdit.setText(bankCard.getSpAccountNumber());
                        bankNameEdit.setText(bankCard.getSpAccountBankname());
                        // Kept for submit, which sends it back as saId so the server can match the
                        // record.
                        bankCardId = bankCard.getSaId();
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, httpResponse.getMsg());
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

    /**
     * Checks run in order: account number, bank name, address present, address has two parts. Only
     * the first failing check shows its toast, and the request goes out only when all pass.
     */
    public void submit(){
        final String bankName = bankNameEdit.getText().toString().trim();
        String bankAddress = bankAddressEdit.getText().toString();
        final String bankAccount = bankAccountEdit.getText().toString().trim();
        final String contacts = contactsEdit.getText().toString();
        if (StringUtils.isEmpty(bankAccount)){
            OtherUtils.showShortToastInAnyThread(this,"请输入银行卡号");
            return;
        }
        if (StringUtils.isEmpty(bankName)){
            OtherUtils.showShortToastInAnyThread(this,"请选择开户行");
            return;
        }
        if (StringUtils.isEmpty(bankAddress)){
            OtherUtils.showShortToastInAnyThread(this,"请选择开户地区");
            return;
        }
        // "A B" splits into ["A", "B"] and passes. Text with no space, such as "A", gives length 1
        // and is rejected, which guards the [1] index below.
        if (bankAddress.split(" ").length<2){
            OtherUtils.showShortToastInAnyThread(this,"请重新选择开户地区");
            return ;
        }
        RequestParams params = new RequestParams();
        // Connect timeout of 30 * 1000 ms, i.e. 30 seconds. The target URL is given to post below.
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token",token);
        params.addBodyParameter("saId",bankCardId);
        params.addBodyParameter("spAccountName",contacts);
        params.addBodyParameter("spAccountBankname",bankName);
        params.addBodyParameter("spAccountNumber",bankAccount);
        // Province and city are taken back from the address text, so whatever the field shows,
        // whether loaded or chosen, is what gets saved.
        params.addBodyParameter("spBankProvince",bankAddress.split(" ")[0]);
        params.addBodyParameter("spBankCity",bankAddress.split(" ")[1]);
        HBXHttpClient.post(ApiUrls.saveShopAccountInfoUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if(!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData httpResponse = JSON.parseObject(result, ResponseData.class);
                    // Code "1" closes the screen after the toast. Any other code shows the server
                    // message and keeps the form open for another try.
                    if("1".equals(httpResponse.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "设置成功");
                        finish();
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, httpResponse.getMsg());
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }
}
