/*
 * Composes one attribute row inside a ConstraintLayout: a bold quantity on the left, a label in
 * the middle, and on the right either a 36dp icon or an empty spacer 36dp tall. The label is built
 * from an optional action-type prefix and one or two texts. Styling is read from State objects
 * supplied by the caller, so the row recomposes when they change. Each run resets the scope,
 * declares three references with their constraints, and then registers a SideEffect that snapshots
 * the finished constraints into the start and end states or the channel.
 */
package com.telletro.kds.ui.page.recall

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import kotlinx.coroutines.channels.Channel

/**
 * contentTracker, compositionSource, scope, channel, start and end are owned by the caller and
 * drive the layout. The remaining fields supply the attribute, its texts, and its styling states.
 */
@SuppressLint("ComposableNaming")
class ItemHistoryOrderItemAttrLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val attr: ItemHomeOrderContent.Attr,
    private val isExistPrinter: Boolean,
    private val fontSize: State<FontSizeTypeEnum>,
    private val modeTextColorDelegate: State<Color>,
    private val textDecorationTypeDelegate: State<TextDecoration>,
    private val isBothLanguage: State<Boolean>,
    private val textColorDelegate: State<Color>,
    private val homeUiStateViewModel: HomeUiStateViewModel,
    private val text1Delegate: State<String>,
    private val text2Delegate: State<String>,
    private val isVoidOrderDelegate: State<Boolean>,
    private val isRefundOrderDelegate: State<Boolean>
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        // Written on every invocation, so the tracker state is touched each time this content is
        // composed.
        contentTracker.value = Unit
        // Only a source that is still Unknown is switched to Content; any other value is left as
        // it is.
        if (compositionSource.value == androidx.constraintlayout.compose.CompositionSource.Unknown) {
            compositionSource.value = androidx.constraintlayout.compose.CompositionSource.Content
        }

        // Clearing the scope first drops the references and constraints from the previous pass, so
        // the createRefs and constrainAs calls below start from nothing.
        scope.reset()
        with(scope) {
            // The three references are for the quantity text, the label text, and the trailing
            // icon or spacer.
            val (quantityRef, layout, iconRef) = createRefs()
            val position = attr.quantity.value
            // When a printer is present, every text span uses size4. Otherwise the quantity,
            // prefix and main text use size1, and the second text uses size2.
            val quantityFontSize = if (isExistPrinter)fontSize.value.size4 else fontSize.value.size1
            val quantityColor = modeTextColorDelegate.value
            Text(
                modifier = Modifier
                    .constrainAs(quantityRef){
                        // The quantity sits 8dp from the parent's start and shares the label's
                        // baseline, so the two texts line up.
                        start.linkTo(parent.start,8.dp)
                        baseline.linkTo(layout.baseline)
                    },
                text = position,
                style = TextStyle(
                    color = quantityColor,
                    fontSize = quantityFontSize,
                    fontWeight = FontWeight.Bold,
                    textDecoration = textDecorationTypeDelegate.value
                )
            )
            val annotatedString = AnnotatedString.Builder().apply {
                // The prefix is added only when originAttrType is not NONE. Its word comes from
                // actionType.intValue through the view model's resource, is uppercased, and is
                // followed by two spaces.
                if (attr.originAttrType != SpecialActionTypeEnum.NONE) {
                    val actionTypeFontSize = if (isExistPrinter)fontSize.value.size4 else fontSize.value.size1
                    val actionTypeColor = textColorDelegate.value
                    withStyle(style = SpanStyle(
                        color = actionTypeColor,
                        fontSize = actionTypeFontSize)){
                        append(homeUiStateViewModel.actionTypeResource.value.getString(attr.actionType.intValue).uppercase())
                    }
                    append("  ")
                }
                // In bilingual mode text1 is always the main text. Otherwise text1 is used unless
                // it is empty, in which case text2 is used; for example, text1 "" and text2 "Salt"
                // give "Salt".
                val text = if (isBothLanguage.value) text1Delegate.value
                else (text1Delegate.value.ifEmpty {  text2Delegate.value })
                val textFontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1
                withStyle(style = SpanStyle(fontSize = textFontSize,)){
                    append(text)
                }

                // The second text is appended only in bilingual mode, and only when it is
                // non-empty and differs from text1. This way identical texts show once, for
                // example "Salt" and "Salt" gives a single "Salt".
                if (isBothLanguage.value && text2Delegate.value.isNotEmpty()
                    && text1Delegate.value != text2Delegate.value) {
                    val text2FontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size2
                    withStyle(style = SpanStyle(fontSize = text2FontSize,)){
                        append(text2Delegate.value)
                    }
                }
            }.toAnnotatedString()
            Text(
                modifier = Modifier
                    .constrainAs(layout){
                        // The label starts 26dp after the quantity, is vertically centred, and
                        // ends 15dp before iconRef.
                        start.linkTo(
                            quantityRef.end,
                            26.dp
                        )
                        centerVerticallyTo(parent)
                        end.linkTo(iconRef.start, 15.dp)
                        // When there is a prefix, the label fills the whole space between its
                        // anchors. Otherwise it wraps its content but never grows past those
                        // anchors.
                        width = if (attr.originAttrType != SpecialActionTypeEnum.NONE) Dimension.fillToConstraints
                        else Dimension.preferredWrapContent
                    },
                text = annotatedString,
                style = TextStyle(
                    color = textColorDelegate.value,
                    fontWeight = FontWeight.Bold,
                    textDecoration = textDecorationTypeDelegate.value
                )
            )
            // The icon is shown only when isRefundOrderDelegate is true and isVoidOrderDelegate is
            // false. In every other case a Box takes iconRef, so the label's end constraint still
            // has an anchor.
            if (!isVoidOrderDelegate.value && isRefundOrderDelegate.value) {
                Image(
                    modifier = Modifier
                        .size(36.dp)
                        .constrainAs(iconRef) {
                            // The icon is placed 10dp after the label and centred on the
                            // quantity's vertical span.
                            start.linkTo(layout.end, 10.dp)
                            centerVerticallyTo(quantityRef)
                        },
                    painter = painterResource(id = R.drawable.cancel_vegetables_icons),
                    contentDescription = ""
                )
            } else {
                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .constrainAs(iconRef) {
                            // The spacer is placed 26dp after the label and is held between the
                            // quantity's top (with a 10dp offset) and its bottom.
                            start.linkTo(layout.end,26.dp)
                            top.linkTo(quantityRef.top,10.dp)
                            bottom.linkTo(quantityRef.bottom,0.dp)
                        }
                )
            }
        }
        // remember, keyed on scope and channel, keeps one callback across recompositions.
        // SideEffect runs it after each committed composition, when the constraints declared above
        // are complete.
        SideEffect(remember(scope, channel) { ItemHistoryOrderItemSubAttrConstraintCallback(scope, start, end, channel) })
    }
}
