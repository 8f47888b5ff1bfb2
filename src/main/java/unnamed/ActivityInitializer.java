/*
 * A zero-argument callback whose action depends on kind: kind 0 reports the activity as fully
 * drawn and returns null, and any other kind asks the activity's model store for the saved-state
 * handles model. For that lookup, the creation extras carry the application when there is one, the
 * activity as both registry owner and store owner, and the launching intent's extras as default
 * arguments. These entries give the factory what it needs to attach saved state to the model.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;

import java.util.Map;

public final class ActivityInitializer implements Func0 {
  public final byte kind;
  public final BaseActivity activity;

  public ActivityInitializer(BaseActivity activity, byte kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        activity.reportFullyDrawn();
        return null;
      default:
        HandlesFactory store = new HandlesFactory();
        Extras extras;
        if (activity instanceof BaseActivity) {
          extras = new MutableExtras(NoExtras.instance);
          Application application = activity.getApplication();
          Map map = extras.values;
          if (application != null) {
            map.put(ModelKeys.application, activity.getApplication());
          }
          map.put(StateKeys.registryOwner, activity);
          map.put(StateKeys.storeOwner, activity);
          // Default arguments are added only when both the intent and its extras bundle exist;
          // otherwise that key is simply absent from the map.
          if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            Bundle bundle = activity.getIntent().getExtras();
            map.put(StateKeys.defaultArgs, bundle);
          }
        } else {
          extras = NoExtras.instance;
        }
        extras.getClass();
        ModelStore owner = activity.getModelStore();
        owner.getClass();
        return (SavedStateHandlesModel) new ModelProvider(owner, store, extras)
            .get(ClassRefs.of(SavedStateHandlesModel.class), "androidx.lifecycle.internal.SavedStateHandlesVM");
    }
  }
}
