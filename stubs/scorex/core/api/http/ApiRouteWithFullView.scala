// Stand-in for the framework's API route base and its JSON answers.
package scorex.core.api.http

import akka.actor.ActorRef
import akka.http.scaladsl.model.headers.`Access-Control-Allow-Origin`
import akka.http.scaladsl.server.{Directive0, Directives, Route}
import akka.pattern.ask
import akka.util.Timeout
import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport
import io.circe.Json
import io.circe.syntax._
import scorex.core.settings.RESTApiSettings
import scorex.core.{CurrentView, GetCurrentView}
import scala.concurrent.Future

/**
 * Answers routes with JSON errors or objects, and gets the current node view by asking the holder
 * actor within the settings' timeout.
 */
case class ApiError(code: Int, reason: String)

object ApiError extends Directives with FailFastCirceSupport {
  def toRoute(e: ApiError): Route = complete(e.code -> Json.obj("error" -> e.reason.asJson))
}

object ApiResponse extends Directives with FailFastCirceSupport {
  def apply(fields: (String, Json)*): Route = complete(Json.obj(fields: _*))

  def apply(items: Iterable[Json]): Route = complete(Json.fromValues(items))
}

trait ApiRouteWithFullView[HIS, MS, VL, MP] extends Directives with FailFastCirceSupport {
  val settings: RESTApiSettings
  val nodeViewHolderRef: ActorRef
  val route: Route
  implicit lazy val timeout: Timeout = Timeout(settings.timeout)

  def withCors: Directive0 = respondWithHeader(`Access-Control-Allow-Origin`.*)

  def viewAsync(): Future[CurrentView[HIS, MS, VL, MP]] =
    (nodeViewHolderRef ? GetCurrentView).mapTo[CurrentView[HIS, MS, VL, MP]]

  def withNodeView(f: CurrentView[HIS, MS, VL, MP] => Route): Route = onSuccess(viewAsync())(f)
}
