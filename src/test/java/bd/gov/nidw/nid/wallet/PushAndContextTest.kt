/*
 * Drives FCMService with one data-only and one notification-only RemoteMessage, then reads the
 * results back through Robolectric's shadow NotificationManager, checking the text, the channel
 * and the PendingIntent target. The remaining tests pin down lookup, key removal, fold order,
 * printing and equality of stdlib.coroutines.CombinedContext, using the a, b, c, ab and abc
 * fields. JUnit makes a fresh instance per test, so no test shares state with another.
 */
package bd.gov.nidw.nid.wallet

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import bd.gov.nidw.nid.wallet.activities.SplashActivity
import bd.gov.nidw.nid.wallet.services.FCMService
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stdlib.coroutines.CombinedContext

/** Push messages becoming notifications, and the CombinedContext rules. */
@RunWith(RobolectricTestRunner::class)
class PushAndContextTest {
    object KeyA : CoroutineContext.Key<A>
    object KeyB : CoroutineContext.Key<B>
    object KeyC : CoroutineContext.Key<C>
    /**
     * KeyD never has an element in any context here, so lookups and removals with it go down the
     * absent-key paths.
     */
    object KeyD : CoroutineContext.Key<AbstractCoroutineContextElement>
    data class A(val v: Int) : AbstractCoroutineContextElement(KeyA) { override fun toString() = "a$v" }
    data class B(val v: Int) : AbstractCoroutineContextElement(KeyB) { override fun toString() = "b$v" }
    data class C(val v: Int) : AbstractCoroutineContextElement(KeyC) { override fun toString() = "c$v" }

    private val a = A(1)
    private val b = B(2)
    private val c = C(3)
    private val ab = CombinedContext(a, b)
    /**
     * abc nests ab as its left part, with c as the outermost, most recently added element.
     */
    private val abc = CombinedContext(ab, c)

    // 6. Push

    @Test
    fun dataAndNotificationMessagesEachPostANotificationOpeningSplash() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // In this data-only message, the title and text come from the data map keys title and
        // message.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "T1", "message" to "M1"), null))
        service.onMessageReceived(RemoteMessage(null, RemoteMessage.Notification("T2", "M2")))

        val posted = shadowOf(nm).allNotifications
        assertEquals(2, posted.size)
        // The texts are compared as a set, because the order in which the two were posted is not
        // asserted.
        assertEquals(setOf("T1|M1", "T2|M2"), posted.map {
            "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}|${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
        }.toSet())
        for (n in posted) {
            // Each notification's channel must exist, because Android 8 and later do not show
            // notifications posted to an unknown channel.
            assertNotNull(nm.getNotificationChannel(n.channelId))
            assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        }
    }

    // 7. CombinedContext

    @Test
    fun getFindsNewestThenInnerElements() {
        assertSame(a, abc[KeyA])
        assertSame(b, abc[KeyB])
        assertSame(c, abc[KeyC])
        assertNull(abc[KeyD])
        val a2 = A(2)
        // The newest element wins: a2 wraps ab, which still holds a1, and the lookup returns a2
        // without reaching a1.
        assertSame(a2, CombinedContext(ab, a2)[KeyA])
    }

    @Test
    fun minusKeyDropsOneElementCollapsesAndKeepsIdentity() {
        assertSame(ab, abc.minusKey(KeyC))
        assertSame(b, ab.minusKey(KeyA))
        // Removing a1 from ((a1, b2), c3) leaves ab without a1, which collapses to b2, so the
        // result is a new context of b2 then c3.
        assertEquals("[b2, c3]", abc.minusKey(KeyA).toString())
        assertEquals(CombinedContext(a, c), abc.minusKey(KeyB))
        assertSame(abc, abc.minusKey(KeyD))
    }

    @Test
    fun foldVisitsOldestFirstAndToStringFollowsIt() {
        // The fold starts from the innermost, oldest element, so the list comes out as a, b, c.
        assertEquals(listOf(a, b, c), abc.fold(listOf<CoroutineContext.Element>()) { acc, e -> acc + e })
        assertEquals("[a1, b2, c3]", abc.toString())
    }

    @Test
    fun equalityIgnoresOrderButNotSizeOrValues() {
        val cba = CombinedContext(CombinedContext(c, b), a)
        assertEquals(abc, cba)
        assertEquals(abc.hashCode(), cba.hashCode())
        assertEquals(CombinedContext(b, a), ab)
        assertNotEquals(ab, abc)
        assertNotEquals(abc, ab)
        assertNotEquals(abc, CombinedContext(ab, C(4)))
    }
}
