/*
 * Builds one shared composable block from the default content lambdas when the class loads and
 * exposes it as defaultTextStyle.
 */
package unnamed;

public abstract class Styles {
  public static final ComposableBlock defaultTextStyle;

  static {
    ContentLambdas content = ContentLambdas.defaultInstance;
    defaultTextStyle = new ComposableBlock(-1131826196, false, content);
  }
}
