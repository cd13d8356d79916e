/*
 * Runs a support-request screen that first makes sure the entered email belongs to a verified
 * support user, then sends a message with device and lamp details. Proceed moves a four-page
 * ViewFlipper from entry to waiting. The waiting page looks the user up, creating an unknown one
 * and mailing a verification before moving on. The verifying page polls that lookup every five
 * seconds on a one-thread executor. The state field, changed only through setState, picks the page
 * and starts any network step, and onPause and onResume stop and restart the poll.
 */
package eu.welsara.welsara.view.troubleshooting;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.GsonBuilder;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.support.SupportPayload;
import eu.welsara.welsara.model.support.SupportRequest;
import eu.welsara.welsara.model.support.SupportResponse;
import eu.welsara.welsara.model.support.SupportUser;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.WebViewFragment;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class RequestHelpFragment extends BaseFragment {

    private static final String SELECTED_LAMP_UUID = "selectedLampUUID";

    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.checkBoxSave)
    CheckBox checkBoxSave;
    @BindView(R.id.checkBoxAgreement)
    CheckBox checkBoxAgreement;
    @BindView(R.id.buttonProceed)
    Button buttonProceed;
    @BindView(R.id.textViewEmailWait)
    TextView textViewEmailWait;
    @BindView(R.id.textViewEmailVerifying)
    TextView textViewEmailVerifying;
    @BindView(R.id.message)
    EditText message;

    /**
     * The constants are in page order: each ordinal equals the ViewFlipper child that setState
     * shows for it, from 0 for ENTER to 3 for VERIFIED.
     */
    enum RequestState {
        ENTER,
        WAIT,
        VERIFY,
        VERIFIED
    }

    /**
     * Runs on the main thread after the post succeeds. The ticket id is logged before the progress
     * dialog closes, and the done dialog's action leaves the screen through onDoneDialogClick.
     */
    private void onRequestSent(AlertDialog dialog, SupportResponse res) {
        Analytics.logEvent("SupportRequest", new Analytics.EventParam("ticketId", res.ticketId));
        dialog.dismiss();
        AppUtils.createDialogWithAction(getContext(), R.string.done,
                (d, i) -> onDoneDialogClick(d, i)).show();
    }

    private void onDoneDialogClick(DialogInterface dialog, int which) {
        handleBackPress();
    }

    /**
     * A failure at either stage, collecting lamp payloads or posting, ends here, so the progress
     * dialog is closed on both paths.
     */
    private void onRequestFailed(AlertDialog dialog, Throwable err) {
        dialog.dismiss();
        AppUtils.createErrorDialog(getContext(), R.string.send_request_error).show();
        AppUtils.logException(err);
    }

    /**
     * Both check boxes only re-run the email check, so toggling either one re-evaluates Proceed
     * and the stored address against the current text.
     */
    private void onAgreementChecked(CompoundButton view, boolean checked) {
        onEmailChanged();
    }

    private void onSaveChecked(CompoundButton view, boolean checked) {
        onEmailChanged();
    }

    /**
     * While already verifying, a repeated unverified result does nothing, because setState ignores
     * an unchanged state.
     */
    private void onUserLoaded(SupportUser user) {
        setState((user.verified) ? RequestState.VERIFIED : RequestState.VERIFY);
    }

    // An unknown user (HTTP 404) is created first
    private void onUserLookupError(String email, Throwable err) {
        if ((err instanceof HttpException) && (((HttpException) err).code() == 404)) {
            createUser(email);
        } else {
            // Other failures leave the state at WAIT.
            AppUtils.createErrorDialog(getContext(), R.string.error).show();
            AppUtils.logException(err);
        }
    }

    /**
     * The created user in the response is not read; only the email is reused to request the
     * verification mail.
     */
    private void onUserFound(String email, SupportUser user) {
        sendVerification(email);
    }

    private void onSendVerificationError(Throwable err) {
        AppUtils.createErrorDialog(getContext(), R.string.error).show();
        AppUtils.logException(err);
    }

    private void onError(Throwable err) {
        AppUtils.createErrorDialog(getContext(), R.string.error).show();
        AppUtils.logException(err);
    }

    /**
     * Attached to the message field, where the SEND key posts the request. Returning false leaves
     * the action unconsumed, so the default editor handling still runs.
     */
    private boolean onEmailEditorAction(TextView view, int code, KeyEvent event) {
        if (code == EditorInfo.IME_ACTION_SEND) {
            sendRequest();
        }

        return false;
    }

    /**
     * Attached to the email field, where the DONE key re-runs the email check.
     */
    private boolean onMessageEditorAction(TextView view, int code, KeyEvent event) {
        if (code == EditorInfo.IME_ACTION_DONE) {
            onEmailChanged();
        }

        return false;
    }

    /**
     * An address is stored or cleared, following the save box, only when it is valid. Proceed is
     * enabled only if the agreement box is checked at that moment, and an invalid address disables
     * it.
     */
    private void onEmailChanged() {
        String email = editText.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            editText.setError(getString(R.string.email_validation_error));
            buttonProceed.setEnabled(false);
        } else {
            // Example: a valid address with the save box cleared removes any stored address, and
            // with the agreement box unchecked Proceed stays disabled.
            if (checkBoxSave.isChecked()) {
                AppPreferences.setUserEmail(email);
            } else {
                AppPreferences.clearUserEmail();
            }

            buttonProceed.setEnabled(checkBoxAgreement.isChecked());
        }
    }

    /**
     * The lamp id travels under the same key that onSaveInstanceState writes, so onCreate reads it
     * from either bundle.
     */
    public static RequestHelpFragment newInstance(String uuid) {
        RequestHelpFragment fragment = new RequestHelpFragment();
        Bundle b = new Bundle();
        b.putString(SELECTED_LAMP_UUID, uuid);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Entering a state has side effects, so a repeat of the current state returns at once. Without
     * this check, a second VERIFY would schedule a second poll and a second WAIT would start a
     * second lookup. The email is read before switching and captured for the lookup and the poll.
     */
    private void setState(RequestState state) {
        if (this.state == state) {
            return;
        }

        String email = editText.getText().toString();
        this.state = state;

        switch (this.state) {
            case ENTER:
                viewFlipper.setDisplayedChild(0);
                break;
            case WAIT:
                viewFlipper.setDisplayedChild(1);
                textViewEmailWait.setText(email);
                // The lookup's result or error decides whether the user goes to VERIFY or VERIFIED
                // directly, or through user creation first.
                lookupUser(email);
                break;
            case VERIFY:
                viewFlipper.setDisplayedChild(2);
                textViewEmailVerifying.setText(email);
                // The first poll runs at once, and each later one starts five seconds after the
                // previous run returns. Example: entering VERIFY at 0 s looks up at about 0, 5 and
                // 10 s, until onPause cancels the schedule.
                pollTask = () -> {
                    pollUser(email);
                };

                poll = scheduler.scheduleWithFixedDelay(pollTask, 0, 5, TimeUnit.SECONDS);
                break;
            case VERIFIED:
                viewFlipper.setDisplayedChild(3);
                break;
        }
    }

    /**
     * Reached from sendVerification's success, so a newly created user reaches the verifying page
     * only after the mail request succeeded.
     */
    private void startVerification() {
        setState(RequestState.VERIFY);
    }

    private RequestState state = RequestState.ENTER;

    private String lampUUID;

    /**
     * Called from WAIT and from every poll, and each call adds one more subscription to the
     * fragment's set.
     */
    private void lookupUser(String email) {
        addSubscriptions(supportApi.getUser(email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onUserLoaded(res),
                        err -> onUserLookupError(email, err)));
    }

    /**
     * Posts a user holding only the email. Success goes on to send the verification, and failure
     * shows the error dialog.
     */
    private void createUser(String email) {
        SupportUser user = new SupportUser();
        user.email = email;

        addSubscriptions(supportApi.createUser(user).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onUserFound(email, res),
                        err -> onSendVerificationError(err)));
    }

    /**
     * Also used by the resend button. A failure shows the error dialog and leaves the state
     * unchanged.
     */
    private void sendVerification(String email) {
        addSubscriptions(supportApi.sendVerification(email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> startVerification(), err -> onError(err)));
    }

    /**
     * One thread runs the poll. pollTask holds the runnable given to scheduleWithFixedDelay and
     * poll its schedule, which onPause cancels and onResume starts again while verifying.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private Runnable pollTask;
    private ScheduledFuture<?> poll;

    /**
     * Runs on the scheduler's thread; lookupUser's subscribeOn and observeOn move the call to io
     * and the result back to the main thread.
     */
    private void pollUser(String email) {
        lookupUser(email);
    }

    private SupportApi supportApi;

    /**
     * Each fragment builds its own Retrofit client against the configured base URL, with 20-second
     * connect and read timeouts. The lenient Gson converter accepts JSON that is not strictly well
     * formed, and the RxJava2 adapter lets the interface return Observable and Completable.
     */
    public RequestHelpFragment() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        supportApi = new Retrofit.Builder().baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build().create(SupportApi.class);
    }

    /**
     * Replaces whatever lamps list the request carried with the collected payloads just before
     * posting.
     */
    private Observable<SupportResponse> postRequest(SupportRequest req, List<SupportPayload> lamps) {
        req.payload.lamps = lamps;
        return supportApi.postRequest(req);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_request_help, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored bundle wins over the arguments; both hold the lamp id under the same key.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            lampUUID = savedInstanceState.getString(SELECTED_LAMP_UUID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // getUserEmail may return null, and the save box is checked only when an address is
        // stored. Both values are set before the listeners are attached, so these calls do not run
        // the email check or touch Proceed.
        String email = AppPreferences.getUserEmail();
        editText.setText(email);
        checkBoxSave.setChecked(email != null);

        editText.setOnEditorActionListener((v, i, e) -> onMessageEditorAction(v, i, e));
        checkBoxAgreement.setOnCheckedChangeListener((v, c) -> onAgreementChecked(v, c));
        checkBoxSave.setOnCheckedChangeListener((v, c) -> onSaveChecked(v, c));

        message.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The raw input type changes only what the keyboard is told, so the keyboard shows the
        // SEND key while the view keeps its own input handling.
        message.setRawInputType(InputType.TYPE_CLASS_TEXT);
        message.setOnEditorActionListener((v, i, e) -> onEmailEditorAction(v, i, e));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_LAMP_UUID, lampUUID);
    }

    @OnClick(R.id.buttonProceed)
    public void onButtonProceed() {
        setState(RequestState.WAIT);
    }

    @OnClick(R.id.buttonResend)
    public void onButtonResend() {
        sendVerification(editText.getText().toString());
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        handleBackPress();
    }

    @OnClick(R.id.learnMore)
    public void onLearnMore() {
        showFragment(WebViewFragment.newInstance(R.string.empty_string, R.string.url_support_learnmore));
    }

    @OnClick(R.id.sendRequest)
    public void sendRequest() {

        AlertDialog progressDialog = AppUtils.createDialog(getContext(), R.string.sending_request);
        progressDialog.show();

        SupportRequest req = new SupportRequest();
        req.email = editText.getText().toString();
        req.text = message.getText().toString();
        req.payload.timestamp = (new Date()).getTime();
        // Locale.US keeps the digits ASCII in any locale, giving "1.2.0 (133)".
        req.payload.app.version = String.format(Locale.US, "%s (%d)", "1.2.0", 133);

        LampList lamps = MainActivity.from(getContext()).bleController.storedLamps.getValue();
        AbstractLamp selectedLamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUUID);
        // indexOf gives the selected lamp's position in the stored list, or -1 when no stored lamp
        // matches lampUUID.
        req.payload.app.selectedLamp = lamps.indexOf(selectedLamp);
        req.payload.device.os = "Android";
        req.payload.device.osVersion = Build.VERSION.RELEASE;
        req.payload.device.manufacturer = Build.MANUFACTURER;
        req.payload.device.model = Build.MODEL;
        req.payload.device.bluetoothOn = MainActivity.from(getContext()).authController.currentState().isBluetoothOn();
        // postRequest overwrites this empty list with the collected payloads.
        req.payload.lamps = new ArrayList<>();

        List<Single<SupportPayload>> supportLamps = new ArrayList<>();
        for (AbstractLamp lamp : lamps) {
            supportLamps.add(lamp.getSupportPayload());
        }

        // concat subscribes to the payload singles one after another, so collectInto gathers them
        // in stored order: for lamps A and B the posted list is [payload of A, payload of B]. With
        // no lamps the list is empty and the request is still posted. An error in any payload
        // skips the post.
        addSubscriptions(
                Single.concat(supportLamps).collectInto(new ArrayList<SupportPayload>(),
                        ArrayList::add).flatMapObservable(l -> postRequest(req, l)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resp -> onRequestSent(progressDialog, resp),
                                err -> onRequestFailed(progressDialog, err)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A verification that a pause stopped polls again, for example back from the mail app.
        if (state == RequestState.VERIFY && pollTask == null) {
            // The address comes from the verifying page's text view, which setState filled on
            // entering VERIFY, not from the editable field.
            String email = textViewEmailVerifying.getText().toString();
            pollTask = () -> pollUser(email);
            poll = scheduler.scheduleWithFixedDelay(pollTask, 0, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // pollTask doubles as the running flag. cancel(false) lets a poll already in progress
        // finish but stops later runs, and clearing pollTask is what lets onResume schedule a new
        // one.
        if (pollTask != null) {
            poll.cancel(false);
            pollTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The poll's thread ends with the screen.
        scheduler.shutdownNow();
    }

    /**
     * Every call carries the Api-Key header. The email goes into the URL path for lookup and
     * verification, and sendVerification has no response body, so it only completes or errors.
     */
    interface SupportApi {
        @Headers({"Api-Key: YOUR_API_KEY"})
        @POST("api/v1/support")
        Observable<SupportResponse> postRequest(@Body SupportRequest request);

        @Headers({"Api-Key: YOUR_API_KEY"})
        @POST("api/v1/users")
        Observable<SupportUser> createUser(@Body SupportUser request);

        @Headers({"Api-Key: YOUR_API_KEY"})
        @GET("api/v1/users/{email}")
        Observable<SupportUser> getUser(@Path("email") String email);

        @Headers({"Api-Key: YOUR_API_KEY"})
        @PUT("api/v1/users/{email}/send_verification")
        Completable sendVerification(@Path("email") String email);
    }
}
