// Stand-in for androidx.compose.ui.tooling.preview.Preview (ui-tooling-preview for Android): an IDE preview marker.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
annotation class Preview(val showBackground: Boolean = false, val device: String = "")
