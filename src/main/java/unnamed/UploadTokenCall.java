package unnamed;

import kotlin.coroutines.Continuation;

/** The resumable state of PlatformHelper.uploadPushToken; resumes as RegisterDeviceCall does. */
public final class UploadTokenCall extends SuspendFunctionBase {
    public int label;
    public Object result;
    public PushSettings settings;
    public String token;
    private final PlatformHelper helper;
    private final PushSettings firstSettings;
    private final ApiClient firstClient;
    private final String firstToken;

    public UploadTokenCall(PlatformHelper helper, Continuation<Object> completion, PushSettings settings,
            ApiClient client, String token) {
        super(completion);
        this.helper = helper;
        firstSettings = settings;
        firstClient = client;
        firstToken = token;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return helper.uploadPushToken(firstSettings, firstClient, firstToken, this);
    }
}
