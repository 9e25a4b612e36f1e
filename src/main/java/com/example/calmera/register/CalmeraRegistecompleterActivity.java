/*
 * Lets a user whose id and phone number arrive in the launching Intent complete a profile
 * (nickname, grade, school, location) and pick an avatar. onCreate reads the extras, then init
 * wires the views, and the spinner listener keeps the grade field current. A tap on the format
 * button checks the inputs, then POSTs them with xUtils HttpUtils, and on a "Success" status
 * returns to the login screen. Tapping the avatar runs a chain: chooser dialog, gallery or camera,
 * crop, then display, driven through onActivityResult by the three request codes.
 */
package com.example.calmera.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.example.calmera.login.CalmeraLoginActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CalmeraRegistecompleterActivity extends Activity implements View.OnClickListener {
	
	private ImageView photoimage;
	private ImageView rgsphoto;
	/**
	 * The order matters: showDialog treats chooser index 0 as the gallery and index 1 as the
	 * camera.
	 */
	private String[] items = new String[]{"选择本地图片", "拍照"};
	/* 头像名称 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * onActivityResult uses these codes to tell the three results apart: 0 is a gallery pick, 1 a
     * camera shot, 2 the cropped image.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private TextView nikename;
    private TextView schoolname;
    private TextView location;
    private TextView password;
    private TextView passwordagain;
    private String stringnikename;
    private String stringpassword;
    private String stringlocation;
    private String stringpasswordagain;
    private String schoolnameber;
    /**
     * Filled from the "userid" extra. getIntExtra returns 0 when the extra is absent, and the
     * value is boxed, so it is never null when sent.
     */
    private Integer userid;
    protected String type="";
    private  Button  btnformat;
    private  Button  btnnext;
    private Spinner spGrade;
    private String requestUrl=Constants.CALMERA_URL;
    /**
     * The spinner position indexes this array, so a spinner with more than five entries would
     * throw here. Position 2, for example, sends grade "2".
     */
    private static final String[] grades = new String[]{"0","1","2","3","4"};
    /**
     * Stays empty until the spinner reports a selection. The submit check refuses an empty grade.
     */
    private String grade="";
    protected String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registercomplete);
		userid=getIntent().getIntExtra("userid", 0);
		phoneNum=getIntent().getStringExtra("phone");
		// init runs after the extras are read because it writes phoneNum into the nickname field.
		init();
	}
	
	public void init(){
		btnformat=(Button) findViewById(R.id.btn_format);
		btnformat.setOnClickListener(this);
		
		// Both fields hold the same view. Its click opens the chooser, and the cropped bitmap is
		// later drawn into it through rgsphoto.
		rgsphoto=photoimage=(ImageView)findViewById(R.id.im_rgs_photo2);
		photoimage.setOnClickListener(this);
		
		nikename=(TextView)findViewById(R.id.tv_nikiname);
		// Prefilled with the phone number, which is null when the "phone" extra is missing.
		nikename.setText(phoneNum);
		
		schoolname=(TextView)findViewById(R.id.tv_schoolname);
		
		location=(TextView)findViewById(R.id.tv_location);
		
		spGrade=(Spinner) findViewById(R.id.sp_grade);
        spGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				grade=grades[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				grade="";
			}
        	
        });
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Sets the title and the up arrow each time the menu is prepared. Returning true keeps the
		// menu shown.
		getActionBar().setTitle("完善个人信息");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
				// Up goes back to login and hands over phoneNum as "rgstype". CLEAR_TOP drops
				// activities stacked above an existing login instance.
				Intent intent=new Intent(this,CalmeraLoginActivity.class);
				intent.putExtra("rgstype", phoneNum);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_rgs_photo2:
			showDialog();
			break;
		case R.id.btn_format:
			// Values are trimmed before checking. Only grade and school are required, so an empty
			// location is still sent.
			String stringnikiname=nikename.getText().toString().trim();/*昵称*/
			String stringsclooname=schoolname.getText().toString().trim();/*学校名称*/
			String stringlocation=location.getText().toString().trim();/*生活所在地*/
			// Grade is checked before school. Each failed check shows a dialog and breaks out of
			// the switch before any request is built.
			if(grade.equals("")){
				new SimpleAlertDialogFragment.Builder()
						.setTitle("错误提示")
						.setMessage("请选择年级")
						.setPositiveButton(android.R.string.ok).create().show(
						getFragmentManager(), "dialog");
				break;
			}
			if(stringsclooname.equals("")){
				new SimpleAlertDialogFragment.Builder()
						.setTitle("错误提示")
						.setMessage("学校名称不能为空")
						.setPositiveButton(android.R.string.ok).create().show(
						getFragmentManager(), "dialog");
				break;
			}
			// Fields go as form body parameters. The nickname comes from the editable field, not
			// from phoneNum.
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid",userid.toString());
			params.addBodyParameter("nikiname", stringnikiname);
			params.addBodyParameter("grade", grade);
			params.addBodyParameter("school", stringsclooname);
			params.addBodyParameter("location", stringlocation);
			HttpUtils http = new HttpUtils();
			String url=requestUrl+"/api_private//E_userupdate.php";
			// The send is asynchronous: onClick returns at once, and the outcome is handled only
			// in the callback below.
			http.send(HttpRequest.HttpMethod.POST,
					url,
					params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Prints the raw reply to standard output before parsing.
							System.out.println(responseInfo.contentType);	
							System.out.println(responseInfo.result);
							System.out.println(responseInfo.result.toString());
							// 如果数据发送成功，则进行页面的跳转
							try {
								
								String res = responseInfo.result
										.toString();
								
								// Any text the server sends before the first '{' is dropped so
								// JSONObject can parse the object. A body without '{' is parsed
								// whole and fails as JSON.
								res = res.substring(Math.max(res
										.indexOf("{"), 0));
								// For example, the body ok{"Status":"Success"} has '{' at index 2,
								// so substring(2) leaves {"Status":"Success"}. With no '{',
								// indexOf gives -1, Math.max turns it into 0, and the whole body
								// is kept.
								JSONObject jsonObjectres = new JSONObject(
										res);
								// Only the exact string "Success" leads to the login screen. Any
								// other status shows the update-failed dialog.
								String status=(String) jsonObjectres.get("Status");
								if(status.equals("Success")) {
									Intent 
									intent = new Intent(CalmeraRegistecompleterActivity.this,
											CalmeraLoginActivity.class);
									intent.putExtra("rgstype", phoneNum);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}else{
									// Request code 2 tags this dialog for a SimpleAlertDialog
									// listener.
									new SimpleAlertDialogFragment.Builder()
											.setTitle("提示")
											.setMessage("完善个人信息失败")
											.setPositiveButton(android.R.string.ok)
											.setRequestCode(2).create()
											.show(getFragmentManager(),
													"dialog");
								}
							} catch (JSONException e) {
								// Reached when the reply is not a JSON object or has no "Status"
								// key. It shows the same network message as a transport failure.
								e.printStackTrace();
								Toast.makeText(
										CalmeraRegistecompleterActivity.this,
										"完善个人信息失败，请检查网络连接", Toast.LENGTH_LONG)
										.show();
							}
							
							
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// Called for transport or HTTP errors. Nothing is retried.
							Toast.makeText(
									CalmeraRegistecompleterActivity.this,
									"完善个人信息失败，请检查网络连接", Toast.LENGTH_LONG)
									.show();
						}
					});
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the avatar chooser from items, so the which index matches its order.
	 */
	private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            // ACTION_GET_CONTENT with an image type returns the chosen picture's
                            // Uri through data.getData().
                            Intent intentFromGallery = new Intent();
                            intentFromGallery.setType("image/*"); // 设置文件类型
                            intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                            break;
                        case 1:
                            // When external storage is mounted, EXTRA_OUTPUT makes the camera
                            // write the full picture to faceImage.jpg at the storage root.
                            // Otherwise no output location is given.
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 判断存储卡是否可以用，可用进行存储
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment
                                                .getExternalStorageDirectory(),
                                                IMAGE_FILE_NAME)));
                            }
                            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                            break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The branches follow the chain gallery or camera, then crop, then display. Each step
		// starts the next with its own request code.
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
		    // data is null when the gallery is closed without a pick, so no crop starts.
		    if (data != null) {
		        startPhotoZoom(data.getData());
		    }
		    break;
		case CAMERA_REQUEST_CODE:
		    // A cancelled capture leaves no new picture to crop.
		    if (resultCode != RESULT_OK) {
		        break;
		    }
		    // Reads back the same path that showDialog passed as EXTRA_OUTPUT. The two paths must
		    // stay identical, or the crop would open a different file.
		    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File tempFile = new File(Environment.getExternalStorageDirectory() + "/"
                        + IMAGE_FILE_NAME);
                startPhotoZoom(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(CalmeraRegistecompleterActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }

		    break;
		case RESULT_REQUEST_CODE:
		    
		// A null result from a cancelled crop leaves the current avatar unchanged.
		if (data != null) { getImageToView(data); }
		break; 
         
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
 
        // Asks for a 1:1 crop scaled to 320 by 320. "return-data" set to true delivers the bitmap
        // in the result extras under "data", which getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 裁剪框的比例，1：1
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }
    
    /**
     * 保存裁剪之后的图片数据
     * 
     * @param data
     */
    private void getImageToView(Intent data) {
        // The cropped bitmap arrives as the "data" parcelable. Without extras the view keeps its
        // old image.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            rgsphoto.setImageDrawable(drawable);
        }
 
    }

	/**
	 * 隐藏输入键盘
	 * */
	public void hideinput() {
		// peekDecorView returns null before the window has a decor view, and in that case nothing
		// is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
